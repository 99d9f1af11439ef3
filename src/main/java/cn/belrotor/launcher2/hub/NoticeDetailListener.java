/*
 * Handles a notice dialog's details button by fetching the notice at a position fixed at
 * construction, having the manager record its id as read, and then starting a view intent on its
 * details URL. The second constructor takes the manager, list and context from a PushMsgActivity's
 * fields.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * The "details" button of a notice dialog: marks the notice read and opens its details URL.
 */
class NoticeDetailListener implements DialogInterface.OnClickListener {
	final NoticeManager manager;
	final List notices;
	final int position;
	final Context context;

	NoticeDetailListener(NoticeManager manager, List notices, int position, Context context) {
		this.manager = manager;
		this.notices = notices;
		this.position = position;
		this.context = context;
	}

	NoticeDetailListener(PushMsgActivity activity, int position) {
		this(activity.noticeManager, activity.notices, position, activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position is not rechecked, so the list must still hold that notice at that index
		// when the button is pressed.
		NoticeItem notice = (NoticeItem) notices.get(position);
		manager.markNoticeRead(notice.getId());
		// Uri.parse needs a non-null details URL, and startActivity throws when no installed
		// activity can view it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getDetailsUrl()));
		context.startActivity(intent);
	}
}
