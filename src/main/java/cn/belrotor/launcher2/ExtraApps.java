package cn.belrotor.launcher2;

import android.content.Context;

import java.util.ArrayList;

/**
 * The launcher's own entries of the app list: the dock items (ShortcutRegistry) and the custom
 * desktop items (EspierItemLoader), read from resources.
 */
class ExtraApps {
    private static final ArrayList<AppListEntry> apps = new ArrayList<AppListEntry>();

    /** The entries, read on first use. */
    static synchronized ArrayList<AppListEntry> getApps(Context context) {
        // An empty list counts as not loaded, so if both sources give nothing, every call reads
        // them again.
        if (apps.isEmpty()) {
            loadApps(context);
        }
        // Returns a copy, so callers can change their list without touching the shared one.
        return new ArrayList<AppListEntry>(apps);
    }

    /** Reads the entries again (their titles follow the locale). */
    static synchronized void loadApps(Context context) {
        // Cleared first, so a reload replaces the entries instead of appending to them.
        apps.clear();
        apps.addAll(ShortcutRegistry.getShortcutInfos(context));
        apps.addAll(EspierItemLoader.loadCustomDesktopItems(context));
    }
}
