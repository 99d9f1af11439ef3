package cn.belrotor.launcher2.ui.ios;

import mobi.espier.hub.callback.HubCallback;
import mobi.espier.license.callback.LicenseCallback;
import mobi.espier.license.model.LicensedApp;

/**
 * Hands the hub's answer to the "remove App Hub" query on to the settings screen's licence
 * callback.
 */
class RemoveAppHubCallback implements HubCallback {
    final IosLikeSettingActivity activity;
    /** The app the query was repeated for after its licence changed; "" for the first query. */
    final String activityName;

    RemoveAppHubCallback(IosLikeSettingActivity activity, String activityName) {
        this.activity = activity;
        this.activityName = activityName;
    }

    @Override
    public void onQueryResult(int state, LicensedApp app) {
        LicenseCallback callback = activity.callback;
        callback.onCheckFinished();
        switch (state) {
        case STATE_ACTIVATED:
            callback.onLicenseActivated(app);
            break;
        case STATE_VALID:
            callback.onLicenseValid(app);
            break;
        case STATE_INVALID:
            callback.onLicenseInvalid(app);
            break;
        case STATE_TRIAL:
            callback.onLicenseTrial(app);
            break;
        case STATE_RESTORED:
            callback.onLicenseRestored(app);
            break;
        case STATE_NETWORK_ERROR:
            callback.onNetworkError();
            break;
        default:
            callback.onCheckFailed();
            break;
        }
    }
}
