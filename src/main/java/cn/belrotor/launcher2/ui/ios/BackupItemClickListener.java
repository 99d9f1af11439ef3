/*
 * Handles taps on the backup and restore rows of IconSortActivity. Both rows look at one backup
 * file under the icon cache's path and need mounted external storage; without it a toast is shown.
 * A message for the activity's handler is kept as pendingMessage. If the backup file exists, a
 * confirmation dialog naming its last-modified time comes first; otherwise the message goes
 * straight to sendMessageAndLaunch. Keys other than restore and backup are ignored.
 */
package cn.belrotor.launcher2.ui.ios;

import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.HintDialogs;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.espier.launcher6.R;

class BackupItemClickListener implements AdapterView.OnItemClickListener {
    final IconSortActivity activity;

    BackupItemClickListener(IconSortActivity iconSortActivity) {
        activity = iconSortActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

        String pathname = LauncherApplication.getIconCache().getPath(1)
                + "/espier_launcher_backup";
        File file = new File(pathname);
        // lastModified returns 0 for a missing file, but the formatted time appears only in
        // dialogs, which need the file to exist.
        Long mtime = file.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String modifiedTime = sdf.format(new Date(mtime));

        String key = ((ListEntry) parent.getItemAtPosition(position)).getKey();
        // Keys are matched ignoring case. Restore obtains message 17 before checking storage, so
        // with no storage the message is built and left unsent.
        if ("restore".equalsIgnoreCase(key)) {
            activity.pendingMessage = Message.obtain(
                    activity.messageHandler,
                    17);
            String state = Environment.getExternalStorageState();
            boolean isSDCardExist = Environment.MEDIA_MOUNTED.equals(state);
            if (isSDCardExist) {
                if (file.exists()) {
                    HintDialogs.show(
                            activity,
                            activity.getResources()
                                    .getString(R.string.backup_restore_prompt)
                                    + modifiedTime + ")",
                            activity.getResources().getString(
                                    R.string.backup_tips_prompt),
                            new RestoreConfirmListener(this), activity);
                } else {
                    // No backup exists, so there is nothing to confirm and message 17 is sent at
                    // once.
                    activity.sendMessageAndLaunch(activity.pendingMessage);
                }
            } else {
                activity.showToast(R.string.backup_sd_error);
            }
        } else if ("backup".equalsIgnoreCase(key)) {
            String state = Environment.getExternalStorageState();
            boolean isSDCardExist = Environment.MEDIA_MOUNTED.equals(state);
            if (isSDCardExist) {
                // Backup obtains message 18 only once storage is known to be mounted.
                activity.pendingMessage = Message.obtain(
                        activity.messageHandler,
                        18);
                if (file.exists()) {
                    HintDialogs.show(
                            activity,
                            activity.getResources().getString(
                                    R.string.backup_iscover_prompt)
                                    + modifiedTime + ")?",
                            activity.getResources().getString(
                                    R.string.backup_tips_prompt),
                            new BackupConfirmListener(this), activity);

                } else {
                    // With no earlier backup file, message 18 is sent without a dialog.
                    activity.sendMessageAndLaunch(activity.pendingMessage);
                }
            } else {
                activity.showToast(R.string.backup_sd_error);
            }
        }
    }
}
