package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Hands the Launcher the sorted list of all apps.
 */
class BindAllAppsTask implements Runnable {
    private final LoaderTask task;
    private final ArrayList<AppItemInfo2> apps;
    private final boolean diff;

    BindAllAppsTask(LoaderTask task, ArrayList<AppItemInfo2> apps, boolean diff) {
        this.task = task;
        this.apps = apps;
        this.diff = diff;
    }

    @Override
    public void run() {
        LauncherCallbacks2 cb = task.model.getCallbacks();
        if (cb != null) {
            cb.bindAllApplications(apps, diff);
        }
    }
}
