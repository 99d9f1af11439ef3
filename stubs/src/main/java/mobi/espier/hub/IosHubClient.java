// Stand-in for the App Hub client library (mobi.espier.hub), a library not in this project; only
// the members the launcher calls. This project has no licence server and issues no licence key, so
// every query is answered as unlicensed (STATE_INVALID).
package mobi.espier.hub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mobi.espier.hub.callback.HubCallback;
import mobi.espier.license.model.LicensedApp;

/** Asks the hub for the licence state of an app; the answer comes on the main thread. */
public class IosHubClient {

    public static void query(Context context, final HubCallback callback, RequestProvider provider) {
        final LicensedApp app = new LicensedApp(provider.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onQueryResult(HubCallback.STATE_INVALID, app);
            }
        });
    }
}
