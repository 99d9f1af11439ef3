package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The crash report's send button: the log is uploaded, and the report closes when that ends.
 */
class ExceptionPositiveListener implements DialogInterface.OnClickListener {
    private final ExceptionActivity activity;
    private final SharedPreferences prefs;

    ExceptionPositiveListener(ExceptionActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The report is not finished here; it stays open until the upload ends and
        // ExceptionHandlerCallback closes it.
        activity.uploadLog();
    }
}
