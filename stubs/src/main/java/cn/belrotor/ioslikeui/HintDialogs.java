// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import mobi.espier.launcher6.R;

/**
 * Ready-made hint dialogs built on ConfirmDialog. The forms given an owner activity show nothing
 * once it is finishing.
 */
public class HintDialogs {

    public static void show(Context context, int titleId, int messageId) {
        new ConfirmDialog(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(R.string.ok, null).show();
    }

    public static void show(Context context, int titleId, int messageId,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new ConfirmDialog(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(R.string.ok, ok)
                .setNegativeButton(R.string.cancel, cancel).show();
    }

    public static void show(Context context, String message, String title,
            DialogInterface.OnClickListener ok, Activity owner) {
        show(context, message, title, ok, owner, R.string.ok);
    }

    public static void show(Context context, String message, String title,
            DialogInterface.OnClickListener ok, Activity owner, int okTextId) {
        if (owner != null && owner.isFinishing()) {
            return;
        }
        new ConfirmDialog(context).setTitle(title).setMessage(message)
                .setPositiveButton(okTextId, ok)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Tells the user the feature asked for is not available here. */
    public static void showHint(Context context) {
        show(context, R.string.ioslikeui_hint_title, R.string.ioslikeui_hint_unavailable);
    }

    /** Tells the user the last action failed. */
    public static void showErrorHint(Context context) {
        show(context, R.string.ioslikeui_hint_title, R.string.ioslikeui_hint_error);
    }
}
