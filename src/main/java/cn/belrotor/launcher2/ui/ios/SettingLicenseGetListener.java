/*
 * Lets the settings screen's refused-licence dialog open a store listing, built from the
 * LicensedApp given at construction.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import mobi.espier.license.model.LicensedApp;

/** "Get licence" in the refused dialog: opens the app's store page. */
class SettingLicenseGetListener implements DialogInterface.OnClickListener {
    final IosLikeSettingLicenseCallback callback;
    final LicensedApp app;

    SettingLicenseGetListener(IosLikeSettingLicenseCallback callback, LicensedApp app) {
        this.callback = callback;
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The target is the licensed app's own package, not the launcher's, through the store
            // details URI.
            callback.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app.packageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
