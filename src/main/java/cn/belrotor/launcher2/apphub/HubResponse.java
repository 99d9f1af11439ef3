/*
 * Parses the hub server's answer text. apps starts as an empty array, so it is never null, even
 * with no answer or no "apps" key.
 */
package cn.belrotor.launcher2.apphub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hub server answer: {"status":"ok","title":..,"summary":..,"apps":[..]}. No answer (null)
 * gives a response with no status.
 */
public class HubResponse {
    public String status;
    public String title;
    public String summary;
    HubAppEntry[] apps = new HubAppEntry[0];

    public HubResponse(String json) throws JSONException {
        if (json == null) {
            return;
        }
        // Malformed text, or an apps entry that is not an object, throws JSONException out of the
        // constructor, so no partial response is returned.
        JSONObject o = new JSONObject(json);
        status = o.optString("status", null);
        title = o.optString("title", null);
        summary = o.optString("summary", null);
        JSONArray list = o.optJSONArray("apps");
        if (list != null) {
            apps = new HubAppEntry[list.length()];
            for (int i = 0; i < list.length(); i++) {
                apps[i] = new HubAppEntry(list.getJSONObject(i));
            }
        }
    }
}
