package cn.belrotor.launcher2;

import android.content.Intent;
import android.preference.Preference;

import cn.belrotor.launcher2.ui.ios.IconSortActivity;

/** Settings' icon sort row: opens the icon sort screen. */
class IconSortClickListener implements Preference.OnPreferenceClickListener {
    private final Settings settings;

    IconSortClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.startActivity(new Intent(settings, IconSortActivity.class));
        return true;
    }
}
