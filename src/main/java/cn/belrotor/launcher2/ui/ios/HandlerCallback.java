package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;

/** Message 1 to the About screen shows the string whose id is in arg1 as a toast. */
class HandlerCallback implements Handler.Callback {
    private final AboutUsActivity activity;

    HandlerCallback(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false passes messages other than 1 on to the Handler's own handleMessage.
        if (msg.what != 1) {
            return false;
        }
        activity.showToast(msg.arg1);
        return true;
    }
}
