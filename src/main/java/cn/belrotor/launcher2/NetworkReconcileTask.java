package cn.belrotor.launcher2;

import cn.belrotor.launcher2.apphub.AppHubManager;

/**
 * The network is back: the App Hub fetches its list again if a refresh is due and the network
 * may be used for it.
 */
class NetworkReconcileTask implements Runnable {
    private final LauncherModel model;

    NetworkReconcileTask(LauncherModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // The App Hub is obtained with the launcher, so no refresh runs while none is set.
        if (model.launcher != null && AppHubManager.isNetworkAllowed()) {
            AppHubManager.getInstance(model.launcher, model.launcher).refresh();
        }
    }
}
