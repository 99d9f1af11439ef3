package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

/**
 * Told by the log upload (DataUpdateTask) that it ended: the crash report closes.
 */
class ExceptionHandlerCallback implements Handler.Callback {
    private final ExceptionActivity activity;

    ExceptionHandlerCallback(ExceptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message closes the report, whatever its code; returning true marks the message
        // handled.
        activity.finish();
        return true;
    }
}
