package cn.belrotor.launcher2.hub;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Message 0 (re)loads the notices of PushMsgActivity into its list; with none, the list gives way to
 * the "no notices" text.
 */
class PushMsgHandler extends Handler {
	final PushMsgActivity activity;

	PushMsgHandler(PushMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			return;
		}
		// A new NoticeManager replaces the activity's one on every load.
		activity.noticeManager = new NoticeManager(activity);
		// Only page 1 is loaded; a null result, not an empty list, brings up the "no notices"
		// text.
		activity.notices = activity.noticeManager.loadNoticePage(activity, 1);
		if (activity.notices == null) {
			activity.noticeList.setVisibility(View.GONE);
			activity.noNoticeText.setVisibility(View.VISIBLE);
		} else {
			// Each load makes a new adapter and sets it on the list.
			activity.noticeAdapter = new PushMessageAdapter(activity, activity.notices);
			activity.noticeList.setAdapter(activity.noticeAdapter);
			activity.noticeList.setVisibility(View.VISIBLE);
			activity.noNoticeText.setVisibility(View.GONE);
		}
	}
}
