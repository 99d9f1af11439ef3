// Stand-in for mobi.espier.update.UpdateChecker, a library not in this project; checks the update
// server for a newer build of the app in the background and tells its callback on the main thread.
package mobi.espier.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.belrotor.common.device.DeviceUtils;

import java.util.Map;

public class UpdateChecker {
    /** What the check found. */
    public interface Callback {
        void onUpdateAvailable(String apkUrl, String changes);

        void onNoUpdate();

        /** The server was out of reach or answered nothing usable. */
        void onCheckFailed();
    }

    protected final Context context;
    private Callback callback;

    protected UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void check() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Map<String, String> r = DeviceUtils.checkUpdate(context,
                    DeviceUtils.getChannelId(context, context.getPackageName()));
            main.post(() -> {
                Callback cb = callback;
                if (cb == null) {
                    return;
                }
                if ("1".equals(r.get("isUpdateFlag"))) {
                    cb.onUpdateAvailable(r.get("apk_url"), r.get("ver_change"));
                } else if ("0".equals(r.get("isUpdateFlag"))) {
                    cb.onNoUpdate();
                } else {
                    cb.onCheckFailed();
                }
            });
        }, "update-check").start();
    }
}
