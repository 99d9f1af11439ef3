/*
 * Clears both stored lock entries, indexes 0 and 1, then finishes the activity; returning true
 * marks the click consumed.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.preference.Preference;

/** SettingsLockActivity's "no lock" row: drops the pattern and the password and closes, cancelled. */
class NoLockClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsLockActivity activity;

    NoLockClickListener(SettingsLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.lockStateLoader.getLockState().clear(0);
        activity.lockStateLoader.getLockState().clear(1);
        // The caller gets RESULT_CANCELED even though the lock entries were cleared.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        return true;
    }
}
