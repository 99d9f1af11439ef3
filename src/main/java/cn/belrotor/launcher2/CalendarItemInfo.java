/*
 * An app item whose icon shows today's day of month and weekday, drawn over a base icon, while the
 * icon provider settings are enabled. With the settings disabled it falls back to the AppItemInfo
 * behaviour. loadCalendarIcon caches the styled icon before the date is drawn, and getCalendarIcon
 * draws the date again on each cache hit. This means the date is redrawn on every call rather than
 * stored. The static helpers take any AtomItemInfo, so other items can use them too.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.theme.AppSettings;

import java.util.Calendar;

import mobi.espier.launcher6.R;

public class CalendarItemInfo extends AppItemInfo implements Cloneable {
	public CalendarItemInfo() { }
	
	public CalendarItemInfo(Intent intent) { 
		super(intent);
	}

	public CalendarItemInfo(ContentValues v) {
	       super(v);
	}

	@Override
	public void restoreFromCursor(
			LauncherApplication application, Cursor c, ContentValues values) {
		super.restoreFromCursor(application, c, values);
	}

	@Override
	public Bitmap decorateIcon(LauncherApplication application, Bitmap bitmap) {
		return decorateWithCalendar(application, bitmap);
	}

	public static Bitmap decorateWithCalendar(LauncherApplication application, Bitmap b) {
		AppSettings settings = application.getIconProvider();
		if (settings.isEnabled()) {
			// Resized to the cell size and styled first, so the date is drawn over the finished
			// icon.
			b = BitmapUtils.resize(b, ScreenLayout.cellSize, ScreenLayout.cellSize);
			b = settings.applyStyle(b);
			b = drawDateIcon(application, b);
		}
		return b;
	}

	@Override
	public Bitmap loadIcon(LauncherApplication application, IconCache iconCache) {
		AppSettings settings = application.getIconProvider();
		if (settings.isEnabled()) {
			// this icon is a calendar
			return loadCalendarIcon(application, iconCache, this);
		} else {
			return super.loadIcon(application, iconCache);
		}
	}

	@Override
	public Bitmap getIcon(LauncherApplication application, IconCache iconCache) {
		AppSettings settings = application.getIconProvider();
		if (settings.isEnabled()) {
			return getCalendarIcon(application, iconCache, this);
		} else {
			return super.getIcon(application, iconCache);
		}
	}

	/**
	 * Fallback base, loaded once from the resource icon and then kept in this static field. It is
	 * used only when drawDateIcon receives null.
	 */
	private static Bitmap baseIcon;
	public static final Parcelable.Creator CREATOR = new AtomItemInfoCreator(CalendarItemInfo.class);

	public static final Bitmap drawDateIcon(LauncherApplication application, Bitmap base) {
		AppSettings settings = application.getIconProvider();
		Bitmap result = base;

		if (settings.isEnabled()) {
			// A null base is replaced by the shared fallback; if that cannot be loaded either, the
			// method returns null.
			if (base == null) {
				if (baseIcon == null) {
					baseIcon = application.getResourceIcon(2, null);
				}
				base = baseIcon;
			}
			if (base == null) {
				return null;
			}
			Calendar cal = Calendar.getInstance();
			int date = cal.get(Calendar.DAY_OF_MONTH);
			int week = cal.get(Calendar.DAY_OF_WEEK);

			Bitmap.Config config = base.getConfig();
			// getConfig can return null, for example for some decoded formats; ARGB_8888 is used
			// then so that copy gets a valid config.
			if (config == null)
				config = Bitmap.Config.ARGB_8888;

			// Draws on a mutable copy, so the passed bitmap (which may be the cached one) is left
			// as it was. The copy is cleared to transparent and the base is drawn back onto it.
			result = base.copy(config, true);
			result.eraseColor(0x0);

			int size = base.getHeight();
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(base, 0.0f, 0.0f, null);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);

			Rect bounds = new Rect();

			// draw the date in the center of the day
			float offset = (float) size / 2.0f;
			
			String dateText = String.valueOf(date);

			paint.setTypeface(settings.getTypeface());
			paint.setColor(settings.getDayColor());
			paint.setTextSize(size * settings.getDaySizeRatio());
			paint.getTextBounds(dateText, 0, dateText.length(), bounds);
			// The baseline is size times the ratio, raised by bounds.bottom so that descenders
			// stay above it. For size 96 and ratio 0.7, that is 67.2 minus bounds.bottom.
			canvas.drawText(dateText, offset,
					size * settings.getDayBaselineRatio() - bounds.bottom, paint);

			// draw the week day under the day
			paint.setTypeface(null);
			String[] weeks = application.getResources().getStringArray(R.array.week);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week-1 indexes the array. If the array is
			// too short, the placeholder "[week]" is drawn instead.
			String weekText = (1 <= week && week <= weeks.length) ? 
					weeks[week - 1] : "[week]";

			paint.setColor(settings.getWeekColor());
			paint.setFakeBoldText(false);
			paint.setTextSize(size * settings.getWeekSizeRatio());
			paint.getTextBounds(weekText, 0, weekText.length(), bounds);
			canvas.drawText(weekText, offset,
					size * settings.getWeekBaselineRatio(), paint);
		}
		return result;
	}

	public static Bitmap loadCalendarIcon(LauncherApplication application, 
			IconCache iconCache, AtomItemInfo info) {
		AppSettings settings = application.getIconProvider();
		if (settings.isEnabled()) {
			boolean userIcon = false;
	
			Bitmap bitmap = info.loadItemIcon(application, iconCache);
	
			// An item's own icon is resized and styled, while the resource fallback is used as it
			// is. The cache's default icon is used, and styled, only when both are missing.
			if (bitmap != null) {
				userIcon = true;
			} else {
				bitmap = application.getResourceIcon(2, null);
				if (bitmap == null) {
					bitmap = iconCache.getDefaultIcon(info.getComponentName());
					userIcon = true;
				}
			}
	
			if (userIcon) {
				bitmap = BitmapUtils.resize(bitmap, ScreenLayout.cellSize, ScreenLayout.cellSize);
	
				bitmap = settings.applyStyle(bitmap);
			}
			// The icon designer's style, given before caching as to other icons (AtomItemInfo.loadIcon).
			if (bitmap != null && info.getIconStyle() != null) {
				bitmap = LauncherApplication.applyIconRule(bitmap, info.getIconStyle().toRule());
			}
	
			if (bitmap != null) {
				// Cached before the date is drawn, so the cache holds the undated icon.
				iconCache.cacheIcon(info, bitmap);
			}

			return drawDateIcon(application, bitmap);
		} else {
			return null;
		}
	}

	public static Bitmap getCalendarIcon(LauncherApplication application, IconCache iconCache, AtomItemInfo info) {
		AppSettings settings = application.getIconProvider();
		if (settings.isEnabled()) {
			Bitmap bitmap = iconCache.getCachedBitmap(info);
			if (bitmap == null) {
				// This icon is calendar
				bitmap = loadCalendarIcon(application, iconCache, info);
			} else {
				// On a cache hit, only the date is drawn, onto a copy of the cached icon.
				bitmap = drawDateIcon(application, bitmap);
            }

			// The theme is applied last, and only when theming is on and the item has a custom
			// icon.
			if (LauncherApplication.isThemeEnabled() && info.getCustomIcon()!=null) {
				bitmap = info.applyTheme(bitmap);
		    }

			return bitmap;
		} else {
			return null;
		}
	}
}
