package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Apps with no item yet (a first run, or installed while the launcher was away): the model
 * places and stores an item for each, and the Launcher shows them.
 */
class BindUnloadedAppsTask implements Runnable {
    private final LoaderTask task;
    private final BindCallbacks callbacks;
    private final ArrayList<AppListEntry> apps;

    BindUnloadedAppsTask(LoaderTask task, BindCallbacks callbacks, ArrayList<AppListEntry> apps) {
        this.task = task;
        this.callbacks = callbacks;
        this.apps = apps;
    }

    @Override
    public void run() {
        BindCallbacks cb = task.getCallbacks(callbacks);
        // Without a current Launcher, nothing is placed or stored, and the apps stay without
        // items.
        if (cb == null) {
            return;
        }
        ArrayList<ItemInfo> items = task.model.addAppItems(LauncherModel.app, apps);
        // When no item was made, nothing is bound.
        if (!items.isEmpty()) {
            cb.bindItemsAdded(items);
        }
    }
}
