/*
 * Persists an item's placement: an item with a negative id has no row yet and is inserted, and any
 * other has its container, screen and cell updated.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Writes an item's current container, screen and cell.
 */
class MoveItemTask implements Runnable {
    private final Context context;
    private final ItemInfo item;

    MoveItemTask(LauncherModel model, Context context, ItemInfo item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void run() {
        if (item.getId() < 0) {
            LauncherModel.addItemToDb(context, item, false);
        } else {
            LauncherModel.updateItemLocation(context, item, item.getContainer(), item.getScreen(), item.getCell());
        }
    }
}
