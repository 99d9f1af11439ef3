package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Negative button of the restore dialog: nothing is restored. */
class RestoreCancelListener implements DialogInterface.OnClickListener {
    final RestoreClickListener restoreListener;

    RestoreCancelListener(RestoreClickListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog closes; settings_restore is not written, so nothing is restored.
        dialog.dismiss();
    }
}
