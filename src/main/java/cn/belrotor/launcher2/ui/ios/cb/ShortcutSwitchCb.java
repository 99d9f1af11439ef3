package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.launcher2.ui.ios.ShortcutSettingsActivity;

/**
 * The shortcut switches: row "shortcut_settings_X" keeps its state under "shortcut_X" (on when
 * never set); turning "enable" off also hides the repeat row.
 */
public class ShortcutSwitchCb extends SwitchCallback {

    private static String prefKey(SettingsItem item) {
        // Example: "shortcut_settings_enable" gives "shortcut_enable". Row keys must start with
        // "shortcut_settings_"; a shorter key throws StringIndexOutOfBoundsException.
        return "shortcut_" + item.getKey().substring("shortcut_settings_".length());
    }

    @Override
    protected void onSwitchChanged(Context context, SettingsItem item, Boolean value) {
        SettingsHelper.getInstance(context).getPreferences().edit().putBoolean(prefKey(item), value).commit();
        // Only the enable row changes the repeat row; here the context must be a
        // ShortcutSettingsActivity or the cast throws.
        if ("shortcut_settings_enable".equals(item.getKey())) {
            ((ShortcutSettingsActivity) context).setRepeatVisible(value);
        }
    }

    @Override
    protected boolean isSwitchOn(Context context, SettingsItem item) {
        return SettingsHelper.getInstance(context).getPreferences().getBoolean(prefKey(item), true);
    }
}
