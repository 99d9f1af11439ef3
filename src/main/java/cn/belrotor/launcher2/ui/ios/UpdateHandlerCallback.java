package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Message;

/** Message 2 to the About screen (a new version was found) shows the update dialog. */
class UpdateHandlerCallback implements Handler.Callback {
    private final AboutUsActivity activity;

    UpdateHandlerCallback(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false passes messages other than 2 on to the Handler's own handleMessage.
        if (msg.what != 2) {
            return false;
        }
        activity.showUpdateDialog();
        return true;
    }
}
