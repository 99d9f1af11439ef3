package cn.belrotor.launcher2.ui.ios;

import android.content.DialogInterface;

/** "Update now" in the update dialog opens the new version's download address. */
class UpdateNowListener implements DialogInterface.OnClickListener {
    private final AboutUsActivity activity;

    UpdateNowListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // openDownloadUrl is the only step taken; this listener does not dismiss the dialog
        // itself.
        activity.openDownloadUrl();
    }
}
