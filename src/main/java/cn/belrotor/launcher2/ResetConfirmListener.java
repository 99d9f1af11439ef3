package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Positive button of the reset dialog: asks the home screen (Launcher.onResume) to go back to its first-run layout, and closes Settings. */
class ResetConfirmListener implements DialogInterface.OnClickListener {
    final ResetClickListener resetListener;

    ResetConfirmListener(ResetClickListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes at once, so the flag is stored before Settings closes and the home screen
        // resumes.
        resetListener.settings.prefs.edit().putString("settings_reset", "1").commit();
        resetListener.settings.finish();
    }
}
