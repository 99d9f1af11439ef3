/*
 * Adapts the hub's integer answer to the screen's licence callback. It maps each state to one
 * callback method.
 */
package cn.belrotor.launcher2.ui.ios;

import mobi.espier.hub.callback.HubCallback;
import mobi.espier.license.callback.LicenseCallback;
import mobi.espier.license.model.LicensedApp;

/** Hands the licence state the hub answers on to a screen's licence callback. */
class LicenseQueryCallback implements HubCallback {
    final LicenseCallback callback;

    LicenseQueryCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onQueryResult(int state, LicensedApp app) {
        // onCheckFinished runs before every outcome, failures and network errors included.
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
        // Any state not listed above, including ones the hub may add, is reported as a failed
        // check.
        default:
            callback.onCheckFailed();
            break;
        }
    }
}
