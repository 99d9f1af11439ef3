/*
 * Backs a settings switch that stores a hide-password flag in the shared settings preferences.
 * onSwitchChanged writes the new value unconditionally, then checks the lock state and shows a
 * toast when neither a password nor a pattern lock is set. isSwitchOn reads the flag back and
 * defaults to on.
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

public class HidePassWordSwitchCb extends SwitchCallback
{
    @Override
    protected void onSwitchChanged(Context context, SettingsItem item, Boolean value) {
        SharedPreferences.Editor editor = SettingsHelper.getInstance(context).getPreferences().edit();
        editor.putBoolean("hide_password_switch", value).commit();
        // The context is cast to Activity, so this callback must run with an Activity context or a
        // ClassCastException is thrown.
        LockState ls = new LockStateLoader((Activity) context, "garedn").getLockState();
        // The setting has no effect until a lock mode has been chosen
        if (!ls.hasPasswordLock() && !ls.hasPatternLock()) {
            Toast.makeText(context, (context.getResources()).getString(R.string.tips_lock_setting_lockmode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean isSwitchOn(Context context, SettingsItem item) {
        SharedPreferences sp = SettingsHelper.getInstance(context).getPreferences();
        if (sp != null)
        {
            // An unset flag reads as true, the same as the fallback used when no preferences
            // object is available.
            return sp.getBoolean("hide_password_switch", true);
        }
        return true;
    }
}
