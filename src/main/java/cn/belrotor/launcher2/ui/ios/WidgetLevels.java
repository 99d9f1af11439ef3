package cn.belrotor.launcher2.ui.ios;

import android.content.res.TypedArray;

import java.util.HashMap;

/**
 * The icon level of an item by its bubble key (its class name), from the default icon map
 * (pairs of component or package and icon slot; DeviceConfig): level 2 is the calendar slot,
 * whose icon changes with the day. Unknown keys are level 0.
 */
public class WidgetLevels {
    private static final HashMap<String, Integer> levels = new HashMap<String, Integer>();

    public static void load(TypedArray map) {
        // Each load replaces the whole map. A null array leaves it empty, so every key then reads
        // level 0.
        levels.clear();
        if (map == null) {
            return;
        }
        // Entries come in pairs, key then level. A trailing unpaired entry is ignored.
        for (int i = 0; i + 1 < map.length(); i += 2) {
            String key = map.getString(i);
            if (key != null) {
                int slash = key.indexOf('/');
                // "pkg/.Cls" becomes "pkg.Cls", "pkg/a.Cls" becomes "a.Cls", and a key without '/'
                // is kept whole.
                String cls = slash < 0 ? key : key.substring(slash + 1);
                if (slash >= 0 && cls.startsWith(".")) {
                    cls = key.substring(0, slash) + cls;
                }
                levels.put(cls, map.getInt(i + 1, 0));
            }
        }
    }

    public static int getLevel(String key) {
        Integer level = key == null ? null : levels.get(key);
        return level == null ? 0 : level;
    }
}
