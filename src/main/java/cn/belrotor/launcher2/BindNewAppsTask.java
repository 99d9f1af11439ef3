package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * The launcher's own items (dock, custom desktop icons) that are not on the workspace yet:
 * placed, stored and shown like new apps.
 */
class BindNewAppsTask extends BindUnloadedAppsTask {
    BindNewAppsTask(LoaderTask task, BindCallbacks callbacks, ArrayList<AppListEntry> apps) {
        // This adds nothing to its parent. Only the type tells these apps apart.
        super(task, callbacks, apps);
    }
}
