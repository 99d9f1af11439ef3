package cn.belrotor.launcher2.hub;

import android.view.View;
import android.widget.AdapterView;

/**
 * The notices row of HubActivity: opens the notice list.
 */
class NoticeClickListener implements AdapterView.OnItemClickListener {
	final HubActivity activity;

	NoticeClickListener(HubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row of this group opens the notice list; position is not checked.
		activity.openPushMessages();
	}
}
