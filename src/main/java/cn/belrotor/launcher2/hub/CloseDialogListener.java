/*
 * Dismisses the notice dialog when its close button is pressed and does nothing else.
 */
package cn.belrotor.launcher2.hub;

import android.content.DialogInterface;

/**
 * The "close" button of PushMsgActivity's notice dialog.
 */
class CloseDialogListener implements DialogInterface.OnClickListener {
	final PushMsgActivity activity;

	CloseDialogListener(PushMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
