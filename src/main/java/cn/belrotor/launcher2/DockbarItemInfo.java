package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * A dock item from R.array.default_toolbar (ShortcutRegistry): its label comes from the registry's
 * title key.
 */
public class DockbarItemInfo extends ShortcutInfo {
    public DockbarItemInfo() {
    }

    public DockbarItemInfo(Intent intent) {
        super(intent);
    }

    public DockbarItemInfo(ContentValues values) {
        super(values);
    }

    /** The phone's icon shows the missed calls. */
    @Override
    public int getBadgeNumber() {
        // Only dial items show missed calls. Other items, or no intent, get 0. The count is read
        // on each call.
        return intent != null && Intent.ACTION_DIAL.equals(intent.getAction()) ? Launcher.missedCalls : 0;
    }

    @Override
    public boolean isSystem() {
        return true;
    }
}
