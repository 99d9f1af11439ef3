package cn.belrotor.launcher2;

import android.content.ContentValues;

/**
 * Writes values into an item's row.
 */
class UpdateItemTask implements Runnable {
    private final ItemInfo item;
    private final ContentValues values;

    UpdateItemTask(LauncherModel model, ItemInfo item, ContentValues values) {
        this.item = item;
        this.values = values;
    }

    @Override
    public void run() {
        if (item.getId() >= 0) {
            LauncherModel.app.getContentResolver().update(
                    FavoritesContract.getFavoriteUri(item.getId(), false), values, null, null);
        }
    }
}
