/*
 * Shows the home page settings as a list built from the homepage_setting array, framed by the
 * shared settings_begin and settings_end arrays. Item clicks go to a HomePageItemClickListener
 * that is given this activity. openHomePageEditor is package-visible and starts
 * HomePageEditActivity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsListBuilder;

import java.util.List;

import mobi.espier.launcher6.R;

public class HomePageSettingActivity extends AbsSettingsActivity {

	@Override
	protected void initContent() {
        setTitle(R.string.menu_homepage);
		SettingsListBuilder builder = SettingsListBuilder.create(this, R.array.settings_begin,
				R.array.settings_end);
		IosLikeListContainer container = new IosLikeListContainer(this);
		List<ListEntry> items = builder.buildItems(R.array.homepage_setting);
		container.setItems(items);
		container.getListView().setOnItemClickListener(new HomePageItemClickListener(this));
		addView(container);
	}

	private void applySetting(String s){
	}

    final void openHomePageEditor() {
        Intent i = new Intent(this, HomePageEditActivity.class);
        try {
            // If the activity fails to start, the stack trace is printed and the user stays on
            // this screen.
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
