// Stand-in for the licence library (mobi.espier.license), a library not in this project; only the
// members the launcher calls.
package mobi.espier.license.callback;

import mobi.espier.license.model.LicensedApp;

/** Receives the steps and the verdict of a licence check. */
public interface LicenseCallback {
    void onCheckStarted();

    void onCheckFinished();

    void onCheckFailed();

    void onNetworkError();

    void onLicenseActivated(LicensedApp app);

    void onLicenseValid(LicensedApp app);

    void onLicenseInvalid(LicensedApp app);

    void onLicenseTrial(LicensedApp app);

    void onLicenseRestored(LicensedApp app);
}
