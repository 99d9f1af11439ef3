package cn.belrotor.launcher2.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Checks on stored item intents against the installed packages.
 */
public class IntentUtils {

    /** True when the intent names a component whose application is installed but disabled. */
    public static boolean isHidden(Context context, Intent intent) {
        ComponentName cn = intent.getComponent();
        // Intents without a component, action-only ones, never count as hidden.
        if (cn == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(cn.getPackageName(), 0);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed reads as not hidden.
            return false;
        }
    }

    /** True when an installed activity answers the intent. */
    public static boolean isResolvable(Context context, Intent intent) {
        // Flags 0 also match activities without CATEGORY_DEFAULT, unlike MATCH_DEFAULT_ONLY.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
