package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Hands the Launcher the sorted list of all apps. A changed list (diff: the workspace had no
 * items to match, as on a first run) first gets items for the apps that have none, placed and
 * stored by the model.
 */
class BindAllAppsTask implements Runnable {
    private final LoaderTask task;
    private final ArrayList<AppListEntry> apps;
    private final boolean diff;

    BindAllAppsTask(LoaderTask task, ArrayList<AppListEntry> apps, boolean diff) {
        this.task = task;
        this.apps = apps;
        this.diff = diff;
    }

    @Override
    public void run() {
        BindCallbacks cb = task.model.getCallbacks();
        // If the Launcher is gone, nothing is bound and no items are added for missing apps.
        if (cb == null) {
            return;
        }
        if (diff) {
            ArrayList<AppListEntry> missing = new ArrayList<AppListEntry>();
            for (AppListEntry app : apps) {
                // Apps without an intent never get an item. Any other app counts as missing when
                // the store has no item for its intent.
                if (app.getIntent() != null && task.model.dataStore.findItem(app.getIntent()) == null) {
                    missing.add(app);
                }
            }
            ArrayList<ItemInfo> added = task.model.addAppItems(LauncherModel.app, missing);
            if (!added.isEmpty()) {
                // New items are bound before the app list.
                cb.bindItemsAdded(added);
            }
        }
        // This runs whether or not any items were added.
        cb.bindAllApplications(apps, diff);
    }
}
