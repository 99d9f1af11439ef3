/*
 * Wraps one SharedPreferences file opened in private mode and reads, writes or removes boolean
 * keys in it; each write is committed synchronously before the method returns.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file; without a name, the app's default preferences.
 */
public class PrefsUtils {
    private final SharedPreferences prefs;

    private PrefsUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsUtils getInstance(Context context) {
        // Names the file as the package plus "_preferences", which is the name Android uses for an
        // app's default preferences.
        return getInstance(context, context.getPackageName() + "_preferences");
    }

    public static PrefsUtils getInstance(Context context, String name) {
        return new PrefsUtils(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
