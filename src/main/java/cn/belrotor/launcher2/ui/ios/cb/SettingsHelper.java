/*
 * Gives settings code the app-private "home_settings" preferences; each getInstance call builds a
 * new holder, so nothing is cached here, and every reader and writer goes through that one named
 * file.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "home_settings" preferences the settings screens and the home screen share.
 */
public class SettingsHelper {
    private final SharedPreferences preferences;

    private SettingsHelper(Context context) {
        preferences = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
    }

    public static SettingsHelper getInstance(Context context) {
        return new SettingsHelper(context);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
