/*
 * Handles a failed hub request by passing no answer to the manager, ending its refresh, and giving
 * the listener the manager's entries.
 */
package cn.belrotor.launcher2.apphub;

/**
 * No answer: the manager keeps its cached list.
 */
class HubErrorHandler {
    private final AppHubManager manager;

    HubErrorHandler(AppHubManager manager) {
        this.manager = manager;
    }

    void onError(Exception e) {
        manager.handleResponse(null);
        manager.setRefreshing(false);
        if (AppHubManager.callback != null) {
            AppHubManager.callback.addHubItems(manager.getAppHubItems(AppHubManager.appContext));
        }
    }
}
