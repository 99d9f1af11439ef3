package cn.belrotor.launcher2.apkinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Tells the APK installer screen that a package was installed (what 1) or removed (what 2),
 * with the package name as obj, so it can show the installed state.
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    public static final int PACKAGE_ADDED = 1;
    public static final int PACKAGE_REMOVED = 2;

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler target = handler;
        if (target == null || intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            target.obtainMessage(PACKAGE_ADDED, pkg).sendToTarget();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            target.obtainMessage(PACKAGE_REMOVED, pkg).sendToTarget();
        }
    }
}
