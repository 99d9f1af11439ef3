/*
 * Writes an item's row as a runnable; the model passed in is not kept, and the notify flag goes
 * straight to LauncherModel.addItemToDb.
 */
package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Inserts a new item's row (LauncherModel.addShortcut).
 */
class AddItemTask implements Runnable {
    private final Context context;
    private final ItemInfo item;
    private final boolean notify;

    AddItemTask(LauncherModel model, Context context, ItemInfo item, boolean notify) {
        this.context = context;
        this.item = item;
        this.notify = notify;
    }

    @Override
    public void run() {
        LauncherModel.addItemToDb(context, item, notify);
    }
}
