/*
 * Passes a received answer to the manager before ending its refresh and calling the listener, so
 * the listener gets entries built from this answer.
 */
package cn.belrotor.launcher2.apphub;

/**
 * Takes the hub's answer into the manager.
 */
class HubResponseHandler {
    private final AppHubManager manager;

    HubResponseHandler(AppHubManager manager) {
        this.manager = manager;
    }

    void onResponse(HubResponse response) {
        manager.handleResponse(response);
        manager.setRefreshing(false);
        if (AppHubManager.callback != null) {
            AppHubManager.callback.addHubItems(manager.getAppHubItems(AppHubManager.appContext));
        }
    }
}
