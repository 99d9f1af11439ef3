package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager queries for the installed apps. The launcher activities are queried once and
 * kept until reset(), which the model calls before each load.
 */
public class AppUtils {
    private static List<ResolveInfo> launcherActivities;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The activities of all installed apps that show in a launcher (MAIN/LAUNCHER). */
    public static synchronized List<ResolveInfo> queryLauncherActivities(Context context) {
        // Queried only on the first call after a reset.
        if (launcherActivities == null) {
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherActivities = context.getPackageManager().queryIntentActivities(main, 0);
        }
        // Each caller gets its own copy, so changing it leaves the kept list as it is.
        return new ArrayList<ResolveInfo>(launcherActivities);
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }

    /** The app list entries of all launcher activities. */
    public static ArrayList<AppListEntry> getAllApps(Context context) {
        ArrayList<AppListEntry> apps = new ArrayList<AppListEntry>();
        for (ResolveInfo info : queryLauncherActivities(context)) {
            apps.add(new AppListEntry(info));
        }
        return apps;
    }

    /** The launch mode the launcher was last started in ("launch_mode" of the home settings, 0 unset). */
    public static int getMode(Context context) {
        // Reads the private "home_settings" preferences.
        return context.getSharedPreferences("home_settings", Context.MODE_PRIVATE).getInt("launch_mode", 0);
    }

    public static synchronized void reset() {
        // The next query asks the package manager again.
        launcherActivities = null;
    }
}
