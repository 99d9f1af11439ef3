package cn.belrotor.launcher2;

import android.preference.Preference;

/** Settings' hidden apps row: the garden's lock is verified first (request 5), then its settings open. */
class GardenClickListener implements Preference.OnPreferenceClickListener {
    private final Settings settings;

    GardenClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // When interceptLaunch returns true, the settings do not open here.
        if (!Launcher.guardController.interceptLaunch(settings, 5, null, null, null)) {
            settings.openHiddenApps();
        }
        // The click always counts as handled.
        return true;
    }
}
