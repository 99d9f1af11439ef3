// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import cn.belrotor.ioslikeui.callback.SwitchCallback;

/**
 * A row of an IosLikeListContainer. Its type says how it shows: TYPE_SWITCH a toggle (driven by
 * its SwitchCallback, or by value when it has none), TYPE_LINK a summary and a disclosure mark
 * (opening its intent when the list has no click listener of its own), TYPE_CHECK a check mark
 * while value is "true".
 */
public class SettingsItem extends ListEntry {
    public static final int TYPE_SWITCH = 0;
    public static final int TYPE_LINK = 1;
    public static final int TYPE_CHECK = 4;

    final int type;
    final Intent intent;
    final SwitchCallback callback;
    String summary;
    Drawable[] drawables;
    /** "true" when the row is checked or switched on. */
    public String value;

    SettingsItem(String key, int type, Intent intent, String title, String dataValue, String value,
            String summary, SwitchCallback callback) {
        super(key, title, dataValue);
        this.type = type;
        this.intent = intent;
        this.value = value;
        this.summary = summary;
        this.callback = callback;
    }

    public SettingsItem(String key, int type, Intent intent, String title, String value, String summary) {
        this(key, type, intent, title, null, value, summary, null);
    }

    public SettingsItem(String key, int type, Intent intent, String title, SwitchCallback callback) {
        this(key, type, intent, title, null, "false", null, callback);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** Drawables shown left, top, right and bottom of the title. */
    public void setDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        drawables = new Drawable[] {left, top, right, bottom};
    }

    public void setChecked(boolean checked) {
        value = String.valueOf(checked);
    }
}
