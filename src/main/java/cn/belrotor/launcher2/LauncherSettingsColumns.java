/*
 * Names shared for reading and writing favorites rows; BaseColumns adds the _ID and _COUNT names.
 */
package cn.belrotor.launcher2;

import android.provider.BaseColumns;

/**
 * Column names of the favorites table.
 */
interface LauncherSettingsColumns extends BaseColumns {
    String TITLE = "title";
    String INTENT = "intent";
    String CONTAINER = "container";
    String SCREEN = "screen";
    String CELLX = "cellX";
    String CELLY = "cellY";
    String ITEM_TYPE = "itemType";
}
