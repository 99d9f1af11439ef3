/*
 * Shows the current theme's icons in a grid. AppSettings loads them into currentIcons, and then a
 * grid inflated from ios_icon_background uses CurrentThemeIconAdapter and
 * CurrentThemeIconItemClickListener, both given this activity. It sets RESULT_CANCELED with the
 * launching intent.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.theme.AppSettings;

import java.util.ArrayList;

import mobi.espier.launcher6.R;

public class IosLikeIconCurrentThemeActivity extends AbsSettingsActivity {
	AppSettings themeManager;
	Intent intent;
	ArrayList currentIcons = new ArrayList();

	@Override
	public void initContent() {
		setTitle(R.string.icon_design_original_icon_current);
		intent = getIntent();
		themeManager = AppSettings.getInstance(this);

		// The load runs before the adapter is created and the grid is added.
		themeManager.loadCurrentIcons(currentIcons);
		GridView gridView = (GridView) LayoutInflater.from(this).inflate(
				R.layout.ios_icon_background, null);
		gridView.setAdapter(new CurrentThemeIconAdapter(this, this));
		gridView.setOnItemClickListener(new CurrentThemeIconItemClickListener(this));
		addLinearView(gridView);

		setResult(Activity.RESULT_CANCELED, intent);
	}
}
