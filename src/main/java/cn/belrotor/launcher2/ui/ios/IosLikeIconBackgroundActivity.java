/*
 * Shows icon backgrounds in a grid inflated from ios_icon_background, with IconBackgroundAdapter
 * and IconBackgroundItemClickListener, both given this activity. It sets RESULT_CANCELED with the
 * launching intent.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.theme.AppSettings;

import mobi.espier.launcher6.R;

public class IosLikeIconBackgroundActivity extends AbsSettingsActivity {
	AppSettings appSettings;
	Intent intent;

	/**
	 * Returns i unchanged when AppSettings reports a background index of 0 or more, and i − 1
	 * otherwise. Example: with an index of −1, position 3 becomes 2. appSettings must already be
	 * set by initContent.
	 */
	final int adjustIndex(int i) {
		return appSettings.getBackgroundIndex() >= 0 ? i : i - 1;
	}

	@Override
	public void initContent() {
		setTitle(R.string.icon_design_background);
		intent = getIntent();
		appSettings = AppSettings.getInstance(this);

		GridView gridView = (GridView) LayoutInflater.from(this).inflate(
				R.layout.ios_icon_background, null);
		gridView.setAdapter(new IconBackgroundAdapter(this, this));
		gridView.setOnItemClickListener(new IconBackgroundItemClickListener(this));
		addLinearView(gridView);

		setResult(Activity.RESULT_CANCELED, intent);
	}
}
