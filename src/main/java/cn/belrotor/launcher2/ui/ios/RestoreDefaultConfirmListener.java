package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.DialogInterface;

/** OK in the restore prompt: returns the item with the restore flag set, for its default icon. */
class RestoreDefaultConfirmListener implements DialogInterface.OnClickListener {
    final IosLikeIconDesignerActivity activity;

    RestoreDefaultConfirmListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is added to launchIntent, which goes back as the result with any extras it
        // already holds.
        activity.launchIntent.putExtra("icon_designer_restore_default_key", true);
        activity.setResult(Activity.RESULT_OK, activity.launchIntent);
        activity.finish();
    }
}
