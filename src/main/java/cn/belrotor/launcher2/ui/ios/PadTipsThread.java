package cn.belrotor.launcher2.ui.ios;

import android.os.Handler;
import android.os.Looper;

import cn.belrotor.ioslikeui.ToastUtils;

import mobi.espier.launcher6.R;

/**
 * shows the pad tips toast on its own looper thread.
 *
 */
class PadTipsThread extends Thread {
    final AdvanceSettingsActivity activity;

    PadTipsThread(AdvanceSettingsActivity advanceSettingsActivity, String name) {
        super(name);
        activity = advanceSettingsActivity;
    }

    @Override
    public void run() {
        // A toast needs a Looper on this thread. The looper quits once a long toast's time is
        // over, so loop() returns and the thread ends.
        Looper.prepare();
        String info = "";
        try {
            info = activity.context.getResources().getString(R.string.changed_pad_tips);
        } catch (Exception e) {
            // If the string cannot be loaded, an empty toast is shown instead.
            info = "";
        }
        ToastUtils.show(activity.context, info, false);
        final Looper looper = Looper.myLooper();
        new Handler(looper).postDelayed(looper::quitSafely, 3500);
        Looper.loop();
    }
}
