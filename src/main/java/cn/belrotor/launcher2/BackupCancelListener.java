package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Negative button of the backup overwrite dialog: the old backup stays. */
class BackupCancelListener implements DialogInterface.OnClickListener {
    final BackupClickListener backupListener;

    BackupCancelListener(BackupClickListener backupListener) {
        this.backupListener = backupListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog closes. No backup is written or deleted.
        dialog.dismiss();
    }
}
