/*
 * Receives license check results for IosLikeSettingActivity. A failed check and a network error
 * both offer a retry dialog, and activated, trial and restored licenses all call queryApps with
 * the app's package name. A valid license shows a hint, stores true under remove_apphub_flag and
 * sends message 33 to the activity's handler. An invalid one offers a get-license dialog and
 * stores false. Start and finish events do nothing.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Message;

import cn.belrotor.ioslikeui.HintDialogs;

import mobi.espier.launcher6.R;
import mobi.espier.license.LicenseDialogs;
import mobi.espier.license.callback.LicenseCallback;
import mobi.espier.license.model.LicensedApp;
import mobi.espier.utils.PreferenceUtils;

class IosLikeSettingLicenseCallback implements LicenseCallback {
    final IosLikeSettingActivity activity;

    IosLikeSettingLicenseCallback(IosLikeSettingActivity iosLikeSettingActivity) {
        activity = iosLikeSettingActivity;
    }

    @Override
    public void onCheckFailed() {
        // The retry and cancel listeners are built around this callback, through which they reach
        // the same activity.
        LicenseDialogs.showRetryDialog(activity.context, new SettingCheckRetryListener(this), new SettingCheckCancelListener(this));
    }

    @Override
    public void onNetworkError() {
        // Same dialog as a failed check.
        LicenseDialogs.showRetryDialog(activity.context, new SettingCheckRetryListener(this), new SettingCheckCancelListener(this));
    }

    @Override
    public void onCheckStarted() {
    }

    @Override
    public void onCheckFinished() {
    }

    @Override
    public void onLicenseActivated(LicensedApp licActivedApp) {
        final String pkgName = licActivedApp.packageName;
        activity.queryApps(pkgName);
    }

    @Override
    public void onLicenseValid(LicensedApp licActivedApp) {
        HintDialogs.show(activity.context, R.string.remove_app_license_valid_extra_title,
                R.string.remove_app_license_valid_extra_des);
        PreferenceUtils.putBoolean(activity.context, "remove_apphub_flag", true);
        // The message is also kept as pendingMessage on the activity after it is sent.
        activity.pendingMessage = Message.obtain(activity.handler, 33);
        activity.handler.sendMessage(activity.pendingMessage);
    }

    @Override
    public void onLicenseInvalid(LicensedApp licActivedApp) {
        // The get button's listener receives the LicensedApp passed to this call.
        HintDialogs.show(
                activity.context,
                activity.context.getResources().getString(R.string.remove_app_license_extra_dec),
                activity.context.getResources().getString(R.string.license_title_invalid),
                new SettingLicenseGetListener(this, licActivedApp), activity,
                R.string.remove_app_license_get_button);
        PreferenceUtils.putBoolean(activity.context, "remove_apphub_flag", false);
    }

    @Override
    public void onLicenseTrial(LicensedApp licActivedApp) {
        final String pkgName = licActivedApp.packageName;
        activity.queryApps(pkgName);
    }

    @Override
    public void onLicenseRestored(LicensedApp licActivedApp) {
        final String pkgName = licActivedApp.packageName;
        activity.queryApps(pkgName);

    }
}
