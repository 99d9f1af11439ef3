/*
 * A shortcut whose icon steps are handed to CalendarItemInfo's static helpers. loadIcon and
 * getIcon fall back to the ShortcutInfo behaviour when the helper returns null, while decorateIcon
 * has no fallback.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * A calendar shortcut: like CalendarItemInfo, its icon shows today's day and weekday.
 */
public class CalendarShortcutInfo extends ShortcutInfo {
    /**
     * AtomItemInfoCreator uses this no-argument constructor when a parcel names this class.
     */
    public CalendarShortcutInfo() {
    }

    public CalendarShortcutInfo(Intent intent) {
        super(intent);
    }

    public CalendarShortcutInfo(ContentValues values) {
        super(values);
    }

    @Override
    public Bitmap decorateIcon(LauncherApplication application, Bitmap bitmap) {
        return CalendarItemInfo.decorateWithCalendar(application, bitmap);
    }

    @Override
    public Bitmap loadIcon(LauncherApplication application, IconCache iconCache) {
        // The calendar icon is used when the helper makes one; otherwise the usual shortcut
        // loading runs.
        Bitmap bitmap = CalendarItemInfo.loadCalendarIcon(application, iconCache, this);
        return bitmap != null ? bitmap : super.loadIcon(application, iconCache);
    }

    @Override
    public Bitmap getIcon(LauncherApplication application, IconCache iconCache) {
        Bitmap bitmap = CalendarItemInfo.getCalendarIcon(application, iconCache, this);
        return bitmap != null ? bitmap : super.getIcon(application, iconCache);
    }
}
