package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import cn.belrotor.ioslikeui.ToastUtils;

/**
 * Shows a toast on its own looper thread, so it appears while the calling thread sleeps.
 */
class ToastThread extends Thread {
    final Activity activity;
    private final Context context;
    private final String message;

    ToastThread(Activity activity, String name, Context context, String message) {
        super(name);
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // A toast needs a Looper on its thread. Nothing here quits the loop, so the thread keeps
        // running after the toast.
        Looper.prepare();
        ToastUtils.show(context, message, false);
        Looper.loop();
    }
}
