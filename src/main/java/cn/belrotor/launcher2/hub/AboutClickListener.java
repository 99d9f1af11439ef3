/*
 * Opens the about screen from a row of the hub's list by starting AboutUsActivity, with the hub
 * activity as the context.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.launcher2.ui.ios.AboutUsActivity;

/**
 * The about row of HubActivity: opens the about screen.
 */
class AboutClickListener implements AdapterView.OnItemClickListener {
	final HubActivity activity;

	AboutClickListener(HubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position and id are not read, so any row this listener is set on opens the
		// same screen.
		activity.startActivity(new Intent(activity, AboutUsActivity.class));
	}
}
