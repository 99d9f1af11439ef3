// Stand-in for the licence library (mobi.espier.license), a library not in this project; only the
// members the launcher calls.
package mobi.espier.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import mobi.espier.launcher6.R;

/** Dialogs of the licence check. */
public class LicenseDialogs {

    /** Tells the check could not be completed and offers to run it again. */
    public static void showRetryDialog(Context context, DialogInterface.OnClickListener retry,
            DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context).setTitle(R.string.license_check_failed_title)
                .setMessage(R.string.license_check_failed_message)
                .setPositiveButton(R.string.license_retry, retry)
                .setNegativeButton(R.string.cancel, cancel).show();
    }
}
