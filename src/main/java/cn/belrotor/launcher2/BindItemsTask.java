package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Binds one batch of the workspace items, if the Launcher is still the one the load began with.
 */
class BindItemsTask implements Runnable {
    private final LoaderTask task;
    private final BindCallbacks callbacks;
    private final ArrayList<ItemInfo> items;
    private final int start;
    private final int count;

    BindItemsTask(LoaderTask task, BindCallbacks callbacks, ArrayList<ItemInfo> items, int start, int count) {
        this.task = task;
        this.callbacks = callbacks;
        this.items = items;
        this.start = start;
        this.count = count;
    }

    @Override
    public void run() {
        // Gives null when the Launcher has changed since the load began. This batch is then
        // dropped.
        BindCallbacks cb = task.getCallbacks(callbacks);
        if (cb != null) {
            cb.bindItems(items, start, count);
        }
    }
}
