package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** The unhide-all dialog's OK: after the garden's lock is verified (request 80), the garden is turned off. */
class UnhideAllListener implements DialogInterface.OnClickListener {
    private final HideAppSettingActivity activity;

    UnhideAllListener(HideAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK only starts the request; the garden stays on until the lock check of request 80
        // passes.
        activity.requestUnhideAll();
    }
}
