package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import cn.belrotor.launcher2.util.PrefsUtils;
import cn.belrotor.update.DataUpdateTask;

/**
 * Takes the start-up data updates' results: a finished "data" or "shortcut" update is not run
 * again on the next start; after the shortcut update the updater starts.
 */
class UpdateHandlerCallback implements Handler.Callback {
    private final LauncherApplication app;

    UpdateHandlerCallback(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != DataUpdateTask.MSG_DONE) {
            return false;
        }
        if ("data".equals(msg.obj)) {
            PrefsUtils.getInstance(app).putBoolean("UAInitialUpdated", true);
        } else if ("shortcut".equals(msg.obj)) {
            PrefsUtils.getInstance(app).putBoolean("IMHInitialUpdated", true);
            app.startUpdates();
        }
        return true;
    }
}
