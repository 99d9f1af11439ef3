package cn.belrotor.launcher2;

import android.content.Context;

import java.util.ArrayList;

/**
 * The launcher's own entries of the app list: the dock items (ShortcutRegistry) and the custom
 * desktop items (EspierItemLoader), read from resources.
 */
class ExtraApps {
    private static final ArrayList<AppItemInfo2> apps = new ArrayList<AppItemInfo2>();

    /** The entries, read on first use. */
    static synchronized ArrayList<AppItemInfo2> getApps(Context context) {
        if (apps.isEmpty()) {
            loadApps(context);
        }
        return new ArrayList<AppItemInfo2>(apps);
    }

    /** Reads the entries again (their titles follow the locale). */
    static synchronized void loadApps(Context context) {
        apps.clear();
        apps.addAll(ShortcutRegistry.getShortcutInfos(context));
        apps.addAll(EspierItemLoader.loadCustomDesktopItems(context));
    }
}
