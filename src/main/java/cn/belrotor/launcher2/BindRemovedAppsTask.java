package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Hands the Launcher the apps of items whose app is gone (type 0), unavailable (type 4) or back
 * (type 1).
 */
class BindRemovedAppsTask implements Runnable {
    private final LoaderTask task;
    private final BindCallbacks callbacks;
    private final ArrayList<AppListEntry> apps;

    BindRemovedAppsTask(LoaderTask task, BindCallbacks callbacks, ArrayList<AppListEntry> apps) {
        this.task = task;
        this.callbacks = callbacks;
        this.apps = apps;
    }

    @Override
    public void run() {
        // If the Launcher has changed since the load began, the list is dropped and no item is
        // removed or marked.
        BindCallbacks cb = task.getCallbacks(callbacks);
        if (cb != null) {
            cb.bindAppsRemoved(apps);
        }
    }
}
