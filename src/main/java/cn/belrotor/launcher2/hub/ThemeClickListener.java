package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import mobi.espier.launcher6.R;

/**
 * The wallpaper row of HubActivity: offers the wallpaper pickers of the device (request 103); a
 * picker that answers OK leads on to the online wallpapers.
 */
class ThemeClickListener implements AdapterView.OnItemClickListener {
	final HubActivity activity;

	ThemeClickListener(HubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chooser lists every app handling ACTION_SET_WALLPAPER; its answer comes back to
		// HubActivity.onActivityResult with request code 103.
		activity.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.hub_wallpaper)), 103);
	}
}
