package cn.belrotor.launcher2;

import android.content.ContentValues;

/**
 * After a theme change (database thread): every icon item's row is written again, its icon
 * data included.
 */
class ThemeItemsUpdateTask implements Runnable {
    private final LoaderTask task;

    ThemeItemsUpdateTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (AtomItemInfo item : task.model.dataStore.getAtomItems()) {
            if (item.getId() >= 0) {
                ContentValues values = new ContentValues();
                // The item's current place is written with the rest, so the update leaves it where
                // it is.
                item.writeValues(values, item.getContainer(), item.getScreen(), item.getCell());
                LauncherModel.app.getContentResolver().update(
                        FavoritesContract.getFavoriteUri(item.getId(), false), values, null, null);
            }
        }
    }
}
