package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * A tool item from R.array.espier_tool_icons, placed in the tools folder (EspierItemLoader.addToolItems).
 */
public class EspierToolItemInfo extends CustomItemInfo {
    /**
     * Adds no state: the type only tells tool items apart, and each constructor passes through to
     * CustomItemInfo.
     */
    public EspierToolItemInfo() {
    }

    public EspierToolItemInfo(Intent intent) {
        super(intent);
    }

    public EspierToolItemInfo(ContentValues values) {
        super(values);
    }
}
