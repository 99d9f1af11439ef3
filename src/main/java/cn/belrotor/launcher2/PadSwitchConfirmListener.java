package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Positive button of the pad switch dialog: flips pad_switch (the checkbox stores it) and starts the launcher again on the other layout, as the advanced settings do. */
class PadSwitchConfirmListener implements DialogInterface.OnClickListener {
    final PadSwitchClickListener padSwitchListener;

    PadSwitchConfirmListener(PadSwitchClickListener padSwitchListener) {
        this.padSwitchListener = padSwitchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Flipping the checkbox stores the new pad_switch before the restart below.
        padSwitchListener.checkBox.setChecked(!padSwitchListener.checkBox.isChecked());
        Launcher launcher = ((LauncherApplication) padSwitchListener.settings.getApplication()).getLauncher();
        // The workspace is cleared first, then the process restarts on the new setting.
        LauncherModel.clearWorkspace(launcher, true);
        launcher.restartProcess();
    }
}
