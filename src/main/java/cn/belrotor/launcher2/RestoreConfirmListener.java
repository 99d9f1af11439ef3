package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Positive button of the restore dialog: asks the home screen (Launcher.onResume) to put the backup back, and closes Settings. */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final RestoreClickListener restoreListener;

    RestoreConfirmListener(RestoreClickListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A timestamp rather than a flag, so each confirmation stores a different value; commit
        // stores it before Settings closes.
        restoreListener.settings.prefs.edit().putLong("settings_restore", System.currentTimeMillis()).commit();
        restoreListener.settings.finish();
    }
}
