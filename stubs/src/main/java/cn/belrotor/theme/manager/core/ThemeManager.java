// Stand-in for cn.belrotor.theme.manager.core.ThemeManager, a library not in this project; applies an
// installed theme package to the icon provider.
package cn.belrotor.theme.manager.core;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.belrotor.theme.AppSettings;

public final class ThemeManager {
    private ThemeManager() {
    }

    /** True when the theme package is installed and now applied; otherwise no theme is set. */
    public static boolean applyTheme(Context context, AppSettings settings, String themePackage) {
        Context theme = null;
        if (themePackage != null && themePackage.length() > 0) {
            try {
                theme = context.createPackageContext(themePackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                theme = null;
            }
        }
        settings.setTheme(theme);
        return theme != null;
    }
}
