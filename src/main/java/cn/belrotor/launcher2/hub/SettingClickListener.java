package cn.belrotor.launcher2.hub;

import android.view.View;
import android.widget.AdapterView;

/**
 * The settings group of HubActivity: row 0 opens the launcher settings, row 1 the plugin settings.
 */
class SettingClickListener implements AdapterView.OnItemClickListener {
	final HubActivity activity;

	SettingClickListener(HubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position other than 0 opens the plugin settings, not only row 1.
		if (position == 0) {
			activity.openIosLikeSettings();
		} else {
			activity.openPluginSettings();
		}
	}
}
