/*
 * Backs a settings switch for a wallpaper-password flag. Unlike the hide-password switch,
 * onSwitchChanged stores the value only when a password or pattern lock exists; otherwise it only
 * shows a toast and the stored flag keeps its previous value. isSwitchOn reads the flag,
 * defaulting to on when it is unset or no preferences are available.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.belrotor.ioslikeui.callback.SwitchCallback;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.util.LockState;
import cn.belrotor.launcher2.util.LockStateLoader;

import mobi.espier.launcher6.R;

public class WallpaperPassWordSwitchCb extends SwitchCallback {
    @Override
    protected void onSwitchChanged(Context context, SettingsItem item, Boolean value) {
        SharedPreferences sp = SettingsHelper.getInstance(context).getPreferences();
        // Requires an Activity context because of the cast.
        LockState ls = new LockStateLoader((Activity) context, "garedn").getLockState();
        // Only store the setting once a lock mode has been chosen
        if (!ls.hasPasswordLock() && !ls.hasPatternLock()) {
            Toast.makeText(context, context.getResources().getString(R.string.tips_lock_setting_lockmode), Toast.LENGTH_SHORT).show();
        } else {
            sp.edit().putBoolean("wallpaper_password_switch", value).commit();
        }
    }

    @Override
    protected boolean isSwitchOn(Context context, SettingsItem item) {
        SharedPreferences sp = SettingsHelper.getInstance(context).getPreferences();
        if (sp != null) {
            return sp.getBoolean("wallpaper_password_switch", true);
        }
        return true;
    }
}
