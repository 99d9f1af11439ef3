/*
 * Receives license check results for the search domain settings screen. Failed checks and network
 * errors offer a retry dialog, and activated, trial and restored licenses call applySearchEngine
 * with the app's package name. A valid license shows a hint with confirm and cancel listeners and
 * stores false under searching_engine_flag. An invalid one offers a get-license dialog and stores
 * true, the reverse of remove_apphub_flag in IosLikeSettingLicenseCallback.
 */
package cn.belrotor.launcher2.ui.ios;

import cn.belrotor.ioslikeui.HintDialogs;

import mobi.espier.launcher6.R;
import mobi.espier.license.LicenseDialogs;
import mobi.espier.license.callback.LicenseCallback;
import mobi.espier.license.model.LicensedApp;
import mobi.espier.utils.PreferenceUtils;

class SearchDomainLicenseCallback implements LicenseCallback {
    final SearchDomainSettings activity;

    SearchDomainLicenseCallback(SearchDomainSettings searchDomainSettings) {
        activity = searchDomainSettings;
    }


    @Override
    public void onCheckFailed() {
        // SearchDomainSettings itself is passed as the dialog context, where the settings callback
        // passes activity.context.
        LicenseDialogs.showRetryDialog(activity, new SearchCheckRetryListener(this), new SearchCheckCancelListener(this));
    }

    @Override
    public void onNetworkError() {
        LicenseDialogs.showRetryDialog(activity, new SearchCheckRetryListener(this), new SearchCheckCancelListener(this));
    }

    @Override
    public void onCheckStarted() {
    }

    @Override
    public void onCheckFinished() {
    }

    @Override
    public void onLicenseActivated(LicensedApp licActivedApp) {
        String pkgName = licActivedApp.packageName;
        activity.applySearchEngine(pkgName);
    }

    @Override
    public void onLicenseValid(LicensedApp licActivedApp) {
        // The hint's cancel action uses the same cancel listener as the retry dialog.
        HintDialogs.show(activity, R.string.remove_app_license_valid_extra_title,
                R.string.remove_app_license_valid_extra_des, new SearchLicenseValidConfirmListener(this),
                new SearchCheckCancelListener(this));
        PreferenceUtils.putBoolean(activity, "searching_engine_flag", false);
    }

    @Override
    public void onLicenseInvalid(LicensedApp paramLicActivedApp) {
        // The get button's listener is given the LicensedApp from this call.
        HintDialogs.show(
                activity,
                activity.getResources().getString(R.string.remove_app_license_extra_dec),
                activity.getResources().getString(R.string.license_title_invalid),
                new SearchLicenseGetListener(this, paramLicActivedApp),
                activity,
                R.string.remove_app_license_get_button);
        PreferenceUtils.putBoolean(activity, "searching_engine_flag", true);
    }

    @Override
    public void onLicenseTrial(LicensedApp licActivedApp) {
        String pkgName = licActivedApp.packageName;
        activity.applySearchEngine(pkgName);
    }

    @Override
    public void onLicenseRestored(LicensedApp licActivedApp) {
        String pkgName = licActivedApp.packageName;
        activity.applySearchEngine(pkgName);

    }
}
