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

    /** The hub's icon shows the unread notices. */
    @Override
    public int getBadgeNumber() {
        // Any other action, or no intent, shows no badge (0). The count is read on each call.
        return intent != null && EspierItemLoader.hubStartAction.equals(intent.getAction()) ? Launcher.unreadNotices : 0;
    }
}
