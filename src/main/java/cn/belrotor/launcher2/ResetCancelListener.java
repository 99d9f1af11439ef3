package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Negative button of the reset dialog: the home screen stays. */
class ResetCancelListener implements DialogInterface.OnClickListener {
    final ResetClickListener resetListener;

    ResetCancelListener(ResetClickListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog closes; settings_reset is not written.
        dialog.dismiss();
    }
}
