/*
 * Shows the apps that have launcher activities, as queried through AppUtils, in a grid inflated
 * from ios_icon_background. The grid uses AppIconAdapter and AppIconItemClickListener, both given
 * this activity. The package manager, the DeviceConfig instance and appIcons are package-visible
 * fields set up here.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.launcher2.AppUtils;
import cn.belrotor.launcher2.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class IosLikeIconApplicationIconActivity extends AbsSettingsActivity {
	PackageManager packageManager;
	Intent intent;
	DeviceConfig iconManager;
	List appIcons = new ArrayList();

	@Override
	public void initContent() {
		packageManager = getPackageManager();
		iconManager = DeviceConfig.getInstance(this);
		setResult(Activity.RESULT_CANCELED, intent);
		setTitle(R.string.icon_design_original_application_icon);
		intent = getIntent();
		
		// The query result replaces the empty list the field starts with, before the grid and its
		// adapter are built.
		appIcons = AppUtils.queryLauncherActivities(this);

		GridView gridView = (GridView) LayoutInflater.from(this).inflate(
				R.layout.ios_icon_background, null);
		gridView.setAdapter(new AppIconAdapter(this, this));
		gridView.setOnItemClickListener(new AppIconItemClickListener(this));
		addLinearView(gridView);
	}
}
