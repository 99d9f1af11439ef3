// Stand-in for cn.belrotor.icons.ThemeIconUtils, a library not in this project; where the applied
// theme keeps an activity's icon.
package cn.belrotor.icons;

import android.content.ComponentName;

import cn.belrotor.theme.AppSettings;

public final class ThemeIconUtils {
    private ThemeIconUtils() {
    }

    /** The theme's drawable name for an activity: its class name, lower case, dots as '_'. */
    public static String iconName(ComponentName c) {
        return c == null ? null : c.getClassName().toLowerCase().replace('.', '_');
    }

    /** "<theme package>/<drawable name>" when the applied theme has an icon for c, else null. */
    public static String getIconPath(ComponentName c) {
        AppSettings settings = AppSettings.getCurrent();
        if (settings == null || !settings.isThemeEnabled()
                || settings.getThemeDrawable(iconName(c)) == null) {
            return null;
        }
        return settings.getCustomIconTheme() + "/" + iconName(c);
    }
}
