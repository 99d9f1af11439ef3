package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** OK in the overwrite prompt: sends the backup request to the home screen. */
class BackupConfirmListener implements DialogInterface.OnClickListener {
    final BackupItemClickListener listener;

    BackupConfirmListener(BackupItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends the request kept in pendingMessage, which was waiting on this prompt.
        listener.activity.sendMessageAndLaunch(listener.activity.pendingMessage);
    }
}
