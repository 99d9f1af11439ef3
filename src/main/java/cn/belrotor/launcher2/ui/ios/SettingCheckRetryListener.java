package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** Retry in the licence retry dialog: asks the hub again. */
class SettingCheckRetryListener implements DialogInterface.OnClickListener {
    final IosLikeSettingLicenseCallback callback;

    SettingCheckRetryListener(IosLikeSettingLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The empty name makes this a first query rather than a repeat for a given app.
        callback.activity.queryApps("");
    }
}
