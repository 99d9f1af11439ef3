package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Writes an item's place, as it was when queued: a new item (no id yet) gets its row inserted,
 * a stored one has its row moved.
 */
class SaveItemPositionTask implements Runnable {
    private final Context context;
    private final ItemInfo item;
    private final long container;
    private final int screen;
    private final int cell;

    /**
     * The place is copied when the task is queued, so later moves of the item before it runs do
     * not change what the update writes.
     */
    SaveItemPositionTask(Context context, ItemInfo item, long container, int screen, int cell) {
        this.context = context;
        this.item = item;
        this.container = container;
        this.screen = screen;
        this.cell = cell;
    }

    @Override
    public void run() {
        // A negative id marks an item that has no row yet.
        if (item.getId() < 0) {
            LauncherModel.addItemToDb(context, item, false);
        } else {
            LauncherModel.updateItemLocation(context, item, container, screen, cell);
        }
    }
}
