// Stand-in for the App Hub client library (mobi.espier.hub), a library not in this project; only
// the members the launcher calls.
package mobi.espier.hub.callback;

import mobi.espier.license.model.LicensedApp;

/** Gets the licence state the hub answers for a query. */
public interface HubCallback {
    int STATE_ACTIVATED = 1;
    int STATE_VALID = 2;
    int STATE_INVALID = 3;
    int STATE_TRIAL = 4;
    int STATE_RESTORED = 5;
    int STATE_CHECK_FAILED = 6;
    int STATE_NETWORK_ERROR = 7;

    void onQueryResult(int state, LicensedApp app);
}
