package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** Cancel in the licence retry dialog: closes it, App Hub stays. */
class SettingCheckCancelListener implements DialogInterface.OnClickListener {
    final IosLikeSettingLicenseCallback callback;

    SettingCheckCancelListener(IosLikeSettingLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog. No new query is made, so the last answer stands.
        dialog.dismiss();
    }
}
