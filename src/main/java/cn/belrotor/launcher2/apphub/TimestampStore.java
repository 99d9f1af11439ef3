package cn.belrotor.launcher2.apphub;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * When each hub app was last taken off the hub ("app_hub_timestamps" preferences), so it stays
 * off for a while.
 */
class TimestampStore {
    private final SharedPreferences prefs;

    TimestampStore(Context context) {
        prefs = context.getSharedPreferences("app_hub_timestamps", Context.MODE_PRIVATE);
    }

    void loadAll(Map map) {
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Every value becomes text; a stored time of 1500 loads as "1500".
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    void save(String key, long time) {
        // Times are stored as longs, and loadAll reads them back as strings.
        prefs.edit().putLong(key, time).commit();
    }

    void delete(String key, long time) {
        prefs.edit().remove(key).commit();
    }
}
