package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** "Later" in the update dialog: the dialog closes and nothing is downloaded. */
class UpdateLaterListener implements DialogInterface.OnClickListener {
    private final AboutUsActivity activity;

    UpdateLaterListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog; no state changes here.
        dialog.dismiss();
    }
}
