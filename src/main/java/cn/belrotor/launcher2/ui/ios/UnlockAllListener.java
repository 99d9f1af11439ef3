package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** The unlock-all dialog's OK: after the garden's lock is verified (request 82), every app leaves the applock table. */
class UnlockAllListener implements DialogInterface.OnClickListener {
    private final HideAppSettingActivity activity;

    UnlockAllListener(HideAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK only starts the request; the apps stay locked until the lock check of request 82
        // passes.
        activity.requestUnlockAll();
    }
}
