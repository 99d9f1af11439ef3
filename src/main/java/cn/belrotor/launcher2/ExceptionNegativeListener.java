/*
 * Dialog button handler that only ends the crash report activity; it leaves the preferences it is
 * given untouched.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The crash report's other button: it closes without sending.
 */
class ExceptionNegativeListener implements DialogInterface.OnClickListener {
    private final ExceptionActivity activity;
    private final SharedPreferences prefs;

    ExceptionNegativeListener(ExceptionActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing else runs, so excep_prompt keeps its stored value; the button index in which is
        // not checked.
        activity.finish();
    }
}
