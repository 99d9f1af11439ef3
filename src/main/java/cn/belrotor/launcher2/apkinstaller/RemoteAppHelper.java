package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.util.Pair;

import cn.belrotor.common.device.DeviceUtils;
import cn.belrotor.launcher2.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The installer's remote lists. The app list is a JSON array of apps: name, package, versionCode,
 * size (bytes), comment, url (of the .apk), category, hidden. The channel's filter is a JSON object:
 * exclude (true: the packages are left out; false: only they are kept) and packages.
 */
class RemoteAppHelper {
	/**
	 * Static, so one flag for the whole process; only setCacheFresh changes it.
	 */
	private static boolean cacheFresh;

	static boolean isCacheFresh() {
		return cacheFresh;
	}

	static void setCacheFresh(boolean fresh) {
		cacheFresh = fresh;
	}

	static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/** The body at url, null when the server cannot be reached. */
	static String fetch(String url) {
		try {
			return DeviceUtils.httpGet(url, null);
		} catch (IOException e) {
			// Any I/O failure gives null, the same as an unreachable server.
			return null;
		}
	}

	/** The filter at url as (exclude, packages), null when it cannot be had. */
	static Pair<Boolean, ArrayList<String>> getFilter(String url) {
		String text = fetch(url);
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			// Both keys are required: a missing packages array or exclude flag makes the whole
			// filter null, not an empty filter.
			JSONArray packages = json.getJSONArray("packages");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < packages.length(); i++) {
				list.add(packages.getString(i));
			}
			return Pair.create(json.getBoolean("exclude"), list);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The apps of the list text in the category; empty when there is no list. */
	static List<RemoteApp> parse(String text, long category) {
		List<RemoteApp> apps = new ArrayList<RemoteApp>();
		if (text == null) {
			return apps;
		}
		try {
			JSONArray array = new JSONArray(text);
			// A missing name, package or url in one entry ends the loop there, and later entries
			// are lost too.
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// optLong gives 0 for a missing category, so such apps fall into category 0.
				if (o.optLong("category") != category) {
					continue;
				}
				RemoteApp app = new RemoteApp();
				app.setName(o.getString("name"));
				app.setPackageName(o.getString("package"));
				// versionCode, size and hidden default to 0 or false when absent; comment defaults
				// to null.
				app.setVersionCode(o.optInt("versionCode"));
				app.setSize(o.optLong("size"));
				app.setComment(o.optString("comment", null));
				app.setUrl(o.getString("url"));
				app.setHidden(o.optBoolean("hidden"));
				apps.add(app);
			}
		} catch (JSONException e) {
			// a broken list: what was read so far
		}
		return apps;
	}
}
