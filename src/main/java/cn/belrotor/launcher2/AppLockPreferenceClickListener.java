package cn.belrotor.launcher2;

import android.preference.Preference;

/** Settings' app lock row: the lock is verified first (request 4), then the app chooser opens. */
class AppLockPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final Settings settings;

    AppLockPreferenceClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // When interceptLaunch returns true the chooser is not opened here. Request code 4 tags
        // the lock check.
        if (!Launcher.appLock.interceptLaunch(settings, 4, null, null, null)) {
            settings.launchAppLockSelector();
        }
        // The click is always reported as handled.
        return true;
    }
}
