package cn.belrotor.launcher2.hub;

import android.content.DialogInterface;

/**
 * The "close" button of the notice dialog NoticeManager shows: the notice stays as it is.
 */
class NoticeCloseListener implements DialogInterface.OnClickListener {
	final NoticeManager manager;

	NoticeCloseListener(NoticeManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses; unlike the details button, it does not mark the notice read.
		dialog.dismiss();
	}
}
