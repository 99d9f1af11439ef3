/*
 * Reads one app object of a hub answer into string fields, each taken from the key of the same
 * name.
 */
package cn.belrotor.launcher2.apphub;

import org.json.JSONObject;

/**
 * One app of a hub server answer.
 */
class HubAppEntry {
    String appId;
    String type;
    String versionName;
    String downloadUrl;
    String iconUrl;
    String packageName;
    String summary;
    String title;
    String fileSize;
    String rating;
    String description;
    String channelId;

    HubAppEntry(JSONObject o) {
        // A missing key gives null rather than an empty string. A number, such as fileSize or
        // rating, is kept as its text.
        appId = o.optString("appId", null);
        type = o.optString("type", null);
        versionName = o.optString("versionName", null);
        downloadUrl = o.optString("downloadUrl", null);
        iconUrl = o.optString("iconUrl", null);
        packageName = o.optString("packageName", null);
        summary = o.optString("summary", null);
        title = o.optString("title", null);
        fileSize = o.optString("fileSize", null);
        rating = o.optString("rating", null);
        description = o.optString("description", null);
        channelId = o.optString("channelId", null);
    }
}
