package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * An installed app's launcher activity on the home screen (itemType 0).
 */
public class AppItemInfo extends AtomItemInfo {
    boolean system;

    {
        // The initializer runs after the super constructor, so itemType is 0 even when the
        // ContentValues held another value.
        itemType = 0;
    }

    public AppItemInfo() {
    }

    public AppItemInfo(Intent intent) {
        super(intent);
    }

    public AppItemInfo(ContentValues values) {
        super(values);
    }

    /** Set by the icon cache from the app's FLAG_SYSTEM. */
    public void setSystem(boolean system) {
        // Only this setter changes system. isSystem reports it in place of the base false.
        this.system = system;
    }

    @Override
    public boolean isSystem() {
        return system;
    }
}
