package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler the background data updates report to (LauncherApplication).
 */
class UpdateHandler extends Handler {
    final LauncherApplication app;

    UpdateHandler(LauncherApplication app, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        this.app = app;
    }
}
