package cn.belrotor.launcher2.hub;

import cn.belrotor.launcher2.Launcher;

import mobi.espier.wallpaper.WallpaperOnlineActivity;

/**
 * Told by the online wallpaper screen that a local wallpaper is wanted: the launcher offers the
 * device's wallpaper pickers.
 */
class WallpaperCallback implements WallpaperOnlineActivity.Callback {
	final HubActivity activity;
	final Launcher launcher;

	WallpaperCallback(HubActivity activity, Launcher launcher) {
		this.activity = activity;
		this.launcher = launcher;
	}

	@Override
	public void onChooseLocalWallpaper() {
		// With no launcher given, the request is dropped and no picker is shown.
		if (launcher != null) {
			launcher.chooseWallpaper();
		}
	}
}
