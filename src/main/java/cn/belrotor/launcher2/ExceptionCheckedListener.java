/*
 * Writes the check box's state to the shared preferences each time it changes.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The crash report's box: unticked, the next crash asks no more (excep_prompt).
 */
class ExceptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ExceptionActivity activity;
    private final SharedPreferences prefs;

    ExceptionCheckedListener(ExceptionActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // commit() writes synchronously and returns only once the value is stored, unlike apply();
        // the state is stored as is, so a ticked box saves true.
        prefs.edit().putBoolean("excep_prompt", checked).commit();
    }
}
