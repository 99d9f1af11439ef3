package cn.belrotor.launcher2;

import android.app.Activity;
import android.view.View;

/** ApplockVerifyBox's cancel button: closes it, the locked app not started. */
class UnlockCancelListener implements View.OnClickListener {
    private final ApplockVerifyBox box;

    UnlockCancelListener(ApplockVerifyBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish, so the caller receives RESULT_CANCELED.
        box.setResult(Activity.RESULT_CANCELED);
        box.finish();
    }
}
