// Stand-in for the icon/theme provider AppSettings, a library not in this project (imported as
// cn.belrotor.theme, .icons, .config and .settings; one object). Icons by slot number come from the
// array given to setOriginIcons; an app's icon from the PackageManager. A theme is an installed
// package (ThemeManager.applyTheme) whose drawables replace these by name: the slot drawables'
// names, "icon_background_<n>" plates, and per app the name ThemeIconUtils gives. Theming is on
// with the built-in icons as with a theme package (the icon designer is offered with both).
package cn.belrotor.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.belrotor.lib.BitmapUtils;
import cn.belrotor.lib.IconRenderer;
import cn.belrotor.lib.IconRule;

import java.util.List;

public class AppSettings {
    private static AppSettings current;
    private static int[] originIcons = new int[0];
    private static String densitySuffix = "_hdpi";

    private final Context context;
    private final int iconSize;
    private Context theme;
    private IconRule themeRule;

    public AppSettings(Context context, int iconSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.iconSize = iconSize > 0 ? iconSize
                : context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        current = this;
    }

    /** The provider the application made, or a new one at the system icon size. */
    public static AppSettings getInstance(Context context) {
        return current != null ? current : new AppSettings(context, 0);
    }

    public static AppSettings getCurrent() {
        return current;
    }

    /** The drawables of the array, by slot number. */
    public static void setOriginIcons(Resources res, int arrayId) {
        TypedArray a = res.obtainTypedArray(arrayId);
        int[] ids = new int[a.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = a.getResourceId(i, 0);
        }
        a.recycle();
        originIcons = ids;
    }

    public static void init(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            densitySuffix = "_ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            densitySuffix = "_mdpi";
        } else if (dpi < DisplayMetrics.DENSITY_TV) {
            densitySuffix = "_mhdpi";
        } else if (dpi == DisplayMetrics.DENSITY_TV) {
            densitySuffix = "_tdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            densitySuffix = "_hdpi";
        } else {
            densitySuffix = "_xhdpi";
        }
    }

    public static String getDensitySuffix() {
        return densitySuffix;
    }

    /** Applies the theme package's context, or none with null; drops no cached icon (none are kept). */
    public void setTheme(Context themeContext) {
        theme = themeContext;
        themeRule = null;
        if (theme != null) {
            themeRule = new IconRule();
            themeRule.setBackground(getBackgroundIndex());
            themeRule.setRoundedCorners(true);
        }
        IconRule.setCurrent(themeRule);
    }

    public boolean isEnabled() {
        return originIcons.length > 0;
    }

    /** Icons are themed with the built-in icons (the slots of setOriginIcons) as with a theme package. */
    public boolean isThemeEnabled() {
        return theme != null || isEnabled();
    }

    /** Without a theme the built-in icons are the theme icons; a theme keeps its own custom icons. */
    public boolean useThemeIcons() {
        return theme == null;
    }

    public String getCustomIconTheme() {
        return theme == null ? null : theme.getPackageName();
    }

    public IconRule getIconRule() {
        return themeRule;
    }

    /** This app's drawable of that name, 0 when there is none. */
    public int getIconIndex(String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    /** The theme's drawable of that name, null without one. */
    public Drawable getThemeDrawable(String name) {
        if (theme == null || name == null) {
            return null;
        }
        Resources res = theme.getResources();
        int id = res.getIdentifier(name, "drawable", theme.getPackageName());
        return id == 0 ? null : res.getDrawable(id, null);
    }

    private Drawable slot(int id) {
        if (id < 0 || id >= originIcons.length || originIcons[id] == 0) {
            return null;
        }
        Resources res = context.getResources();
        Drawable d = getThemeDrawable(res.getResourceEntryName(originIcons[id]));
        return d != null ? d : res.getDrawable(originIcons[id], null);
    }

    private static Bitmap toBitmap(Drawable d, int size) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable && size <= 0) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = size > 0 ? size : Math.max(1, d.getIntrinsicWidth());
        int h = size > 0 ? size : Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }

    /** The slot's icon at its own size (plates, badges, emblems). */
    public Bitmap loadIconById(int id) {
        return toBitmap(slot(id), 0);
    }

    /** The slot's icon at the icon size. */
    public Bitmap loadResourceIcon(int id) {
        return toBitmap(slot(id), iconSize);
    }

    public Bitmap loadComponentResourceIcon(int id) {
        return loadResourceIcon(id);
    }

    /** The theme's icon for the activity, else the activity's own; null when it is not installed. */
    public Bitmap loadComponentIcon(ComponentName c) {
        Drawable d = getThemeDrawable(cn.belrotor.icons.ThemeIconUtils.iconName(c));
        if (d == null) {
            try {
                d = context.getPackageManager().getActivityIcon(c);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return toBitmap(d, iconSize);
    }

    /** The icon at the icon size; a theme draws it by its rule on plate index (of its plates). */
    public Bitmap themeBitmap(Bitmap icon, int index, int color) {
        Bitmap b = BitmapUtils.resize(icon, iconSize, iconSize);
        if (themeRule == null) {
            return b;
        }
        int plates = countBackgrounds();
        IconRule rule = new IconRule();
        rule.setRoundedCorners(true);
        rule.setBackground(plates > 0 ? Math.abs(index % plates) : -1);
        if (plates == 0 && color != 0) {
            Bitmap filled = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(filled);
            c.drawColor(color);
            c.drawBitmap(b, 0, 0, null);
            b = filled;
        }
        return IconRenderer.getInstance().applyRule(b, rule, null);
    }

    public Bitmap themeDrawable(Drawable d, int index, int color) {
        return themeBitmap(toBitmap(d, iconSize), index, color);
    }

    /** The theme's rule drawn on the bitmap; without a theme the bitmap as is. */
    public Bitmap applyStyle(Bitmap b) {
        return IconRenderer.getInstance().applyRule(b, null, themeRule);
    }

    // The calendar icon: day of month in large dark figures, weekday in red under it.
    public Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public int getDayColor() {
        return 0xFF222222;
    }

    public int getWeekColor() {
        return 0xFFD32F2F;
    }

    public float getDaySizeRatio() {
        return 0.5f;
    }

    public float getDayBaselineRatio() {
        return 0.66f;
    }

    public float getWeekSizeRatio() {
        return 0.15f;
    }

    public float getWeekBaselineRatio() {
        return 0.86f;
    }

    // Icon labels: no reflection, a soft dark shadow; a pressed icon is darkened.
    public boolean hasReflection() {
        return false;
    }

    public int getShadowColor() {
        return 0xCC000000;
    }

    public float getShadowDx() {
        return 0f;
    }

    public float getShadowDy() {
        return 1f;
    }

    public float getShadowRadius() {
        return 2f;
    }

    public int getShakeColor() {
        return 0x50000000;
    }

    private int countBackgrounds() {
        int n = 0;
        while (getThemeDrawable("icon_background_" + n) != null) {
            n++;
        }
        return n;
    }

    /** 0 without a theme, 1 for a theme without plates, 2 with plates. */
    public int getThemeLevel() {
        return theme == null ? 0 : countBackgrounds() > 0 ? 2 : 1;
    }

    public int getBackgroundIndex() {
        return countBackgrounds() > 0 ? 0 : -1;
    }

    public Bitmap getBackgroundBitmap(int index) {
        return toBitmap(getThemeDrawable("icon_background_" + index), iconSize);
    }

    /** Adds the theme's plates. */
    public void loadThemeItems(List list) {
        for (int i = 0, n = countBackgrounds(); i < n; i++) {
            list.add(getBackgroundBitmap(i));
        }
    }

    /** Adds the icons of the current set, slot by slot. */
    public void loadCurrentIcons(List list) {
        for (int i = 0; i < originIcons.length; i++) {
            Bitmap b = loadResourceIcon(i);
            if (b != null) {
                list.add(b);
            }
        }
    }

    /** Adds the names of the slot drawables. */
    public void loadItems(List list) {
        for (int id : originIcons) {
            if (id != 0) {
                list.add(context.getResources().getResourceEntryName(id));
            }
        }
    }

    public boolean supportsRoundedCorners() {
        return true;
    }

    public boolean supports3dEnhancement() {
        return true;
    }

    public boolean supportsCrystalMask() {
        return true;
    }
}
