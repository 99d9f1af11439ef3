/*
 * Reads the channel id from the application's meta-data and keeps per-event counters in the
 * private channel_stats preferences. getChannelId is static and needs no setup. The report methods
 * record nothing until init has opened the preferences, and they do not store the titles.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel (the manifest's "channel" meta-data) and the app statistics: each
 * install, update and removal is counted in the "channel_stats" preferences, with the last
 * package seen.
 */
public class ChannelUtils {
    private SharedPreferences stats;

    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            // A missing bundle, a missing key or a failed lookup gives "default"; a value that is
            // not a string, such as a number, is turned into its text.
            return channel == null ? "default" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "default";
        }
    }

    public void init(Context context) {
        stats = context.getSharedPreferences("channel_stats", Context.MODE_PRIVATE);
    }

    public void reportInstall(String title, String packageName) {
        report("install", packageName);
    }

    public void reportUpdate(String title, String packageName) {
        report("update", packageName);
    }

    public void reportRemove(String title, String packageName) {
        report("remove", packageName);
    }

    private void report(String event, String packageName) {
        if (stats != null) {
            // After two installs, "install" holds 2 and "install_last" holds the second package.
            stats.edit().putInt(event, stats.getInt(event, 0) + 1).putString(event + "_last", packageName).apply();
        }
    }
}
