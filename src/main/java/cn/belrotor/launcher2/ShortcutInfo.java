package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * A shortcut: an intent another app or the launcher put on the home screen (INSTALL_SHORTCUT, the
 * long-press menu). Its title and icon are its own, stored in its row.
 */
public class ShortcutInfo extends AtomItemInfo {
    {
        // An instance initializer runs after the super constructor in all three constructors, so
        // type 1 also replaces any type read from values.
        itemType = 1;
    }

    public ShortcutInfo() {
    }

    public ShortcutInfo(Intent intent) {
        super(intent);
    }

    public ShortcutInfo(ContentValues values) {
        super(values);
    }

    /** The launcher's own shortcuts (marked our_custom_sys_shortcut) count as system items. */
    @Override
    public boolean isSystem() {
        // A shortcut with no intent is never a system item.
        return intent != null && intent.getBooleanExtra("our_custom_sys_shortcut", false);
    }
}
