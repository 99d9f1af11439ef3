/*
 * Keeps an app widget's layout item, adding the widget's host id to the base item's fields and
 * carrying it through both persistence paths: restoreFromCursor reads it back after the base
 * fields and writeValues stores it in the "appWidgetId" column.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

/**
 * An app widget on the widget page (itemType 4): cellX/cellY are its grid position and
 * spanX/spanY its size.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    /**
     * Stays -1 until an id is set, and restoreFromCursor passes -1 as readInt's fallback.
     */
    int appWidgetId = -1;

    {
        // An instance initializer runs after the super constructor in every constructor, so any
        // itemType the super constructor assigned is replaced by 4.
        itemType = 4;
    }

    public LauncherAppWidgetInfo() {
    }

    public LauncherAppWidgetInfo(Intent intent) {
        super(intent);
    }

    public LauncherAppWidgetInfo(ContentValues values) {
        super(values);
    }

    @Override
    public void restoreFromCursor(LauncherApplication application, Cursor c, ContentValues values) {
        super.restoreFromCursor(application, c, values);
        appWidgetId = readInt(c, values, "appWidgetId", -1);
    }

    @Override
    public void writeValues(ContentValues values, long container, int screen, int cell) {
        super.writeValues(values, container, screen, cell);
        values.put("appWidgetId", appWidgetId);
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public int getSpanX() {
        return spanX;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }
}
