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
    private volatile ProgressDialog dialog;
    private volatile Looper looper;
    ThemeApplyThread(Launcher launcher, String threadName, Context context) {
        super(threadName);
        this.launcher = launcher;
        this.context = context;
    }

    @Override
    public void run() {
        // The thread needs its own Looper for ProgressDialog.show; Looper.loop() then blocks until
        // dismiss() ends it.
        Looper.prepare();
        looper = Looper.myLooper();
        // Stays empty if the string lookup throws, and the dialog then shows no message.
        String s = "";
        try {
            s = launcher.getResources().getString(R.string.apply_theme);
        } catch (Exception ex) {
            // 取不到文字时显示空提示
        }
        
        dialog = ProgressDialog.show(context, "", s, true);
        Looper.loop();
    }

    /** Once the theme is applied: closes the dialog and ends the loop, and with it the thread. */
    void dismiss() {
        dialog.dismiss();
        looper.quitSafely();
    }

}
