/*
 * Keeps the hub's last app list as one JSON array string under the key "items" in the private
 * "app_hub" preferences. save writes each item's toJson, and load rebuilds the items with
 * HubAppItem.fromJson. The package lookups read the stored list again on every call, so they
 * always see the latest save.
 */
package cn.belrotor.launcher2.apphub;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The hub's cache of its last answer's apps ("app_hub" preferences).
 */
class AppHubStorage {
    private final SharedPreferences prefs;

    AppHubStorage(Context context) {
        prefs = context.getSharedPreferences("app_hub", Context.MODE_PRIVATE);
    }

    void clear() {
        prefs.edit().remove("items").commit();
    }

    /**
     * Every element must be a HubAppItem, or the cast throws. If any item fails to become JSON,
     * nothing is written and the previous list stays.
     */
    void save(ArrayList items) {
        JSONArray list = new JSONArray();
        try {
            for (Object item : items) {
                list.put(((HubAppItem) item).toJson());
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("items", list.toString()).commit();
    }

    ArrayList load() {
        ArrayList items = new ArrayList();
        try {
            // With no saved list this reads "[]", so load returns an empty list. A malformed list
            // or entry clears what was read, which also gives an empty list.
            JSONArray list = new JSONArray(prefs.getString("items", "[]"));
            for (int i = 0; i < list.length(); i++) {
                items.add(HubAppItem.fromJson(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            items.clear();
        }
        return items;
    }

    private HubAppItem find(String pkg) {
        for (Object o : load()) {
            if (pkg != null && pkg.equals(((HubAppItem) o).packageName)) {
                return (HubAppItem) o;
            }
        }
        return null;
    }

    String getChannelId(String pkg) {
        HubAppItem item = find(pkg);
        return item == null ? null : item.channelId;
    }

    /** Whether the hub recommends the package (so its install changes the hub's list). */
    boolean isExcluded(String pkg) {
        return find(pkg) != null;
    }
}
