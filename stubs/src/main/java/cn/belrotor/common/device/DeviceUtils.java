// Stand-in for DeviceUtils (imported as cn.belrotor.common.device and cn.belrotor.base.util), a
// library not in this project; the device's client id, a package's channel, HTTP GET and the
// update check against the update server.
package cn.belrotor.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class DeviceUtils {
    static final String UPDATE_URL = "http://m.launcher-hub.example/index.php/tools/check_update.php";

    private DeviceUtils() {
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_utils", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }

    /** The "channel" meta-data of an installed package, null when it has none or is absent. */
    public static String getChannelId(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The body of a 200 answer; any other answer or no network throws. */
    public static String httpGet(String url, Context context) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
            }
            return read(c.getInputStream());
        } finally {
            c.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Asks the update server about this app (blocking). The answer's JSON fields come back as
     * strings ("isUpdateFlag" "1"/"0", "apk_url", "ver_change"); empty when the server is out of reach.
     */
    public static Map<String, String> checkUpdate(Context context, String channel) {
        Map<String, String> result = new HashMap<>();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String url = Uri.parse(UPDATE_URL).buildUpon()
                    .appendQueryParameter("clientID", getClientId(context))
                    .appendQueryParameter("packName", context.getPackageName())
                    .appendQueryParameter("versionCode", String.valueOf(pi.versionCode))
                    .appendQueryParameter("channelID", channel == null ? "" : channel)
                    .build().toString();
            JSONObject json = new JSONObject(httpGet(url, context));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, json.optString(key));
            }
        } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
            result.clear();
        }
        return result;
    }
}
