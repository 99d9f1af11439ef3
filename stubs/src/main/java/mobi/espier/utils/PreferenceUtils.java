// Stand-in for mobi.espier.utils.PreferenceUtils, a library not in this project; writes the app's
// default shared preferences.
package mobi.espier.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
