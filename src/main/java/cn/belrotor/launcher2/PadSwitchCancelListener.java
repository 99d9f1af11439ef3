package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** Negative button of the pad switch dialog: the checkbox keeps its state. */
class PadSwitchCancelListener implements DialogInterface.OnClickListener {
    final PadSwitchClickListener padSwitchListener;

    PadSwitchCancelListener(PadSwitchClickListener padSwitchListener) {
        this.padSwitchListener = padSwitchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog; the checkbox is not touched, so pad_switch keeps its value.
        dialog.dismiss();
    }
}
