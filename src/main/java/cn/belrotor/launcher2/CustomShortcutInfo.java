package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * An item of the launcher's own (custom desktop icons, App Hub "more"), with title and icon from the
 * launcher's resources (EspierItemLoader).
 */
public class CustomShortcutInfo extends AtomItemInfo {
    {
        // This runs after the AtomItemInfo constructor, so every item of this class has type 1,
        // even when values held another.
        itemType = 1;
    }

    public CustomShortcutInfo() {
    }

    public CustomShortcutInfo(Intent intent) {
        super(intent);
    }

    public CustomShortcutInfo(ContentValues values) {
        super(values);
    }

    @Override
    public boolean isSystem() {
        return true;
    }
}
