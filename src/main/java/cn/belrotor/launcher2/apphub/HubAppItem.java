/*
 * Holds the same fields as HubAppEntry and moves them to and from JSON for AppHubStorage. toJson
 * writes each field under its own name. fromJson reads the object through HubAppEntry and copies
 * every field over, so a saved list reads back field for field.
 */
package cn.belrotor.launcher2.apphub;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app the hub recommends, as kept in the hub's cache (AppHubStorage).
 */
public class HubAppItem {
    public String appId;
    public String type;
    public String versionName;
    public String downloadUrl;
    public String iconUrl;
    public String packageName;
    public String summary;
    public String title;
    public String fileSize;
    public String rating;
    public String description;
    public String channelId;

    boolean isInstalled(PackageManager pm, Context context) {
        try {
            // Any installed version counts, since only whether the lookup succeeds is used.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out, and
        // fromJson's null fallback restores them as null.
        return new JSONObject().put("appId", appId).put("type", type).put("versionName", versionName)
                .put("downloadUrl", downloadUrl).put("iconUrl", iconUrl).put("packageName", packageName)
                .put("summary", summary).put("title", title).put("fileSize", fileSize).put("rating", rating)
                .put("description", description).put("channelId", channelId);
    }

    static HubAppItem fromJson(JSONObject o) {
        HubAppEntry e = new HubAppEntry(o);
        HubAppItem item = new HubAppItem();
        item.appId = e.appId;
        item.type = e.type;
        item.versionName = e.versionName;
        item.downloadUrl = e.downloadUrl;
        item.iconUrl = e.iconUrl;
        item.packageName = e.packageName;
        item.summary = e.summary;
        item.title = e.title;
        item.fileSize = e.fileSize;
        item.rating = e.rating;
        item.description = e.description;
        item.channelId = e.channelId;
        return item;
    }
}
