/*
 * Pressing the button only dismisses the notice: no preference is written and Settings stays open.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

/** The only button of the no-backup notice. */
class RestoreAcknowledgeListener implements DialogInterface.OnClickListener {
    final RestoreClickListener restoreListener;

    RestoreAcknowledgeListener(RestoreClickListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
