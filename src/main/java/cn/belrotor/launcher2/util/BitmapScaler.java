package cn.belrotor.launcher2.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.List;

/**
 * Shared bitmap, density, intent and app-state helpers of the launcher.
 */
public class BitmapScaler {
    /** Hot words are fetched again at most once in this time. */
    private static final long HOT_WORDS_INTERVAL = 24L * 60 * 60 * 1000;

    /**
     * The system density until init runs; the app's display may differ.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * The platform icon size until init swaps in the launcher's cell size.
     */
    private static int iconSize = Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);

    /** Takes the density of the app's display and the launcher's icon size, at which app icons are drawn. */
    public static void init(Context context) {
        Resources res = context.getResources();
        density = res.getDisplayMetrics().density;
        // After this, getIconSize returns the launcher's cell size, not the platform size it gave
        // before.
        iconSize = cn.belrotor.launcher2.DeviceConfig.getInstance(context).iconCellSize;
    }

    public static float getDensityScale() {
        return density;
    }

    public static int getIconSize() {
        return iconSize;
    }

    public static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel for positive values: 3 dip at density 1.5 is 4.5 + 0.5,
        // giving 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap scale(Bitmap src, float factor) {
        return scale(src, factor, factor);
    }

    public static Bitmap scale(Bitmap src, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // Example: a 48 x 48 bitmap with factor 1.5 gives 72 x 72; filter true smooths the scaled
        // pixels.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            // Returns the drawable's own bitmap, shared with it; recycling it also breaks the
            // drawable.
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; this also changes the caller's drawable bounds.
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return bitmap;
    }

    /** Same target: the same component where both name one, else the same action, data, type and categories. */
    public static boolean intentsMatch(Intent a, Intent b) {
        if (a == null || b == null) {
            return false;
        }
        ComponentName ca = a.getComponent();
        ComponentName cb = b.getComponent();
        // The component decides only when both name one; if just one does, filterEquals also
        // compares components and the two differ.
        if (ca != null && cb != null) {
            return ca.equals(cb);
        }
        return a.filterEquals(b);
    }

    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context where no application context is returned.
        return app != null ? app : context;
    }

    /** The name of the process this code runs in, or null when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null or leave out this process; the result is then null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return null;
    }

    /** True when this launcher is the preferred home activity. */
    public static boolean isActive(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // With several home apps and no default, the resolved activity is the system chooser, so
        // this reads false.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** True when the app was installed or updated after the App Hub cache was started ("clear_cache_falg"). */
    public static boolean shouldClearCache(Context context) {
        // 0 when never stored, so every install counts as newer and the cache is cleared.
        long cacheTime = SettingsHelper.getInstance(context).getPreferences().getLong("clear_cache_falg", 0);
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime > cacheTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be looked up, the cache is kept.
            return false;
        }
    }

    /** True at most once a day, when there is a launcher to show the hot words; records the time. */
    public static boolean shouldRefreshHotWords(Context launcher) {
        if (launcher == null) {
            return false;
        }
        SharedPreferences prefs = SettingsHelper.getInstance(launcher).getPreferences();
        long now = System.currentTimeMillis();
        // Never stored reads as 0, so the first call passes. The interval is 86,400,000 ms; a
        // clock set back blocks refreshes until it passes the stored time plus a day.
        if (now - prefs.getLong("hot_words_refresh_time", 0) < HOT_WORDS_INTERVAL) {
            return false;
        }
        // Recorded on the yes answer, not on a successful fetch, so a fetch that then fails still
        // waits the full day.
        prefs.edit().putLong("hot_words_refresh_time", now).commit();
        return true;
    }

    /** Starts the home screen afresh so it reads the changed settings. */
    public static void reload(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setPackage(context.getPackageName());
        // CLEAR_TASK needs NEW_TASK and drops the running home task so the activity starts fresh;
        // setPackage keeps other home apps from answering.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(home);
    }

    /** Ends the app's process; the system starts the launcher again as the home screen. */
    public static void closeApp(Context context) {
        // The process ends at once without onDestroy; only preferences already committed survive.
        Process.killProcess(Process.myPid());
    }
}
