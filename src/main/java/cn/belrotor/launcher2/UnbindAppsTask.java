/*
 * The constructor takes a snapshot, on the calling thread, of one entry per workspace item that
 * has a component name; run later hands that list to the callbacks as removed apps.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Unbind mode: takes every workspace item's app off the workspace (the model clears the rows).
 */
class UnbindAppsTask implements Runnable {
    private final LoaderTask task;
    private final BindCallbacks callbacks;
    private final ArrayList<AppListEntry> apps = new ArrayList<AppListEntry>();

    UnbindAppsTask(LoaderTask task, BindCallbacks callbacks) {
        this.task = task;
        this.callbacks = callbacks;
        // Items with no component name are skipped, and there is no de-duplication: an app placed
        // twice gives two entries.
        for (AtomItemInfo item : task.model.dataStore.getAtomItems()) {
            if (item.getComponentName() != null) {
                AppListEntry app = new AppListEntry();
                app.setComponentName(item.getComponentName());
                apps.add(app);
            }
        }
    }

    @Override
    public void run() {
        BindCallbacks cb = task.getCallbacks(callbacks);
        // When getCallbacks returns null, nothing is bound and the list is dropped.
        if (cb != null) {
            cb.bindAppsRemoved(apps);
        }
    }
}
