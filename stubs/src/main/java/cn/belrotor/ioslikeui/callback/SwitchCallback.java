// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui.callback;

import android.content.Context;

import cn.belrotor.ioslikeui.SettingsItem;

/**
 * Reads and stores the state of a switch row. The context handed in is the screen showing the row.
 */
public abstract class SwitchCallback {

    protected abstract void onSwitchChanged(Context context, SettingsItem item, Boolean value);

    protected abstract boolean isSwitchOn(Context context, SettingsItem item);

    public final boolean switchOn(Context context, SettingsItem item) {
        return isSwitchOn(context, item);
    }

    public final void switchChanged(Context context, SettingsItem item, boolean value) {
        onSwitchChanged(context, item, value);
    }
}
