package cn.belrotor.launcher2;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the favorites table: a change made with notification (another process, a restore)
 * makes the model load the workspace again.
 */
class ItemsObserver extends ContentObserver {
    private final LauncherApplication app;

    ItemsObserver(LauncherApplication app, Handler handler) {
        super(handler);
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (app.model != null) {
            app.model.resetLoaderState();
            app.model.startLoader(app, false);
        }
    }
}
