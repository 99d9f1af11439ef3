/*
 * Background thread that shows an indeterminate progress dialog with the apply-theme text on its
 * own looper, then keeps looping.
 */
package cn.belrotor.launcher2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import mobi.espier.launcher6.R;

/**
 * 应用主题线程
 */
class ThemeApplyThread extends Thread {

    final Launcher launcher;
    final Context context;
    ThemeApplyThread(Launcher launcher, String threadName, Context context) {
        super(threadName);
        this.launcher = launcher;
        this.context = context;
    }

    @Override
    public void run() {
        // The dialog is built and shown on this thread, which needs its own Looper for that.
        Looper.prepare();
        String s = "";
        try {
            // If the string cannot be read, the dialog shows an empty message instead of failing.
            s = launcher.getResources().getString(R.string.apply_theme);
        } catch (Exception ex) {
            // 取不到文字时显示空提示
        }
        
        ProgressDialog.show(context, "", s, true);
        // Blocks until the looper is quit, so the thread stays alive while the dialog exists.
        Looper.loop();
    }

}
