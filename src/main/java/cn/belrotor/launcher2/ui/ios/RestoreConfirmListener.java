package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** OK in the restore prompt: sends the restore request to the home screen. */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final BackupItemClickListener listener;

    RestoreConfirmListener(BackupItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends whatever message is pending when OK is pressed, not the one pending when the
        // prompt opened.
        listener.activity.sendMessageAndLaunch(listener.activity.pendingMessage);
    }
}
