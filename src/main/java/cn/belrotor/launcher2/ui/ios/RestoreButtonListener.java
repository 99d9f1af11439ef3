package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** The icon designer's restore button: asks before restoring the default icon. */
class RestoreButtonListener implements View.OnClickListener {
    final IosLikeIconDesignerActivity activity;

    RestoreButtonListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the prompt opens here; the restore waits for its confirmation.
        activity.showRestoreDialog();
    }
}
