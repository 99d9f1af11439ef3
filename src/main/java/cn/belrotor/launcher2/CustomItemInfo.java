package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * A custom desktop item from R.array.custom_desktop_icons (EspierItemLoader.loadCustomDesktopItems).
 */
public class CustomItemInfo extends CustomShortcutInfo {
    public CustomItemInfo() {
    }

    public CustomItemInfo(Intent intent) {
        super(intent);
    }

    public CustomItemInfo(ContentValues values) {
        super(values);
    }
}
