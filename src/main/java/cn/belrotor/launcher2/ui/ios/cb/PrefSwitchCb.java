package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.callback.SwitchCallback;

/**
 * A switch kept as one boolean of the home settings, with the value it has while never set.
 */
class PrefSwitchCb extends SwitchCallback {
    private final String key;
    private final boolean defaultValue;

    PrefSwitchCb(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    protected void onSwitchChanged(Context context, SettingsItem item, Boolean value) {
        // commit() writes synchronously, so a reader that runs right after this sees the new
        // value.
        SettingsHelper.getInstance(context).getPreferences().edit().putBoolean(key, value).commit();
    }

    @Override
    protected boolean isSwitchOn(Context context, SettingsItem item) {
        // defaultValue applies only while the key was never written; a stored false stays false.
        return SettingsHelper.getInstance(context).getPreferences().getBoolean(key, defaultValue);
    }
}
