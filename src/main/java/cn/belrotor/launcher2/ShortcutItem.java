package cn.belrotor.launcher2;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** One choice of the browser-shortcut list: its title, icon and the activity it starts. */
class ShortcutItem {
    final String title;
    final Drawable icon;
    /**
     * The started activity is fixed when the choice is made.
     */
    final Intent intent;

    ShortcutItem(String title, Drawable icon, Intent intent) {
        this.title = title;
        this.icon = icon;
        this.intent = intent;
    }
}
