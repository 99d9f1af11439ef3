package cn.belrotor.launcher2;

import android.preference.Preference;

/**
 * SettingsLockActivity's passcode row: the current lock is verified first (request 80), then the
 * screen that sets the new one starts; with no lock set it starts at once.
 */
class PasswordLockClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsLockActivity activity;

    PasswordLockClickListener(SettingsLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Set first, so the setup that starts here, or after request 80 returns, is for a
        // passcode.
        activity.lockType = 1;
        // false means there is no current lock to verify, so setup starts at once.
        if (!activity.lockStateLoader.interceptLaunch(activity, 80, null, null, null)) {
            activity.startLockSetup();
        }
        return true;
    }
}
