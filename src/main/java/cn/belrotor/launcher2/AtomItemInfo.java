/*
 * Carries one icon item's stored state (rename, picked icon path, icon data, app type) and decides
 * which picture it shows. Database rows go in through restoreFromCursor and out through
 * writeValues. Parcels go through writeToParcel and readFromParcel, which must handle the fields
 * in the same order. The picture comes from getIcon: the icon cache first, else loadIcon, which
 * tries the item's own sources, the launcher's own items, the component, the held bitmap and a
 * default, then applies any designer style and caches the result. Setters that change the picture
 * mark the icon dirty.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.net.URISyntaxException;
import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.lib.IconRule;

/**
 * A single icon item (not a folder or widget): an app, a shortcut or one of the launcher's own
 * items. Parcelable, so screens such as the icon designer can be handed one.
 */
public abstract class AtomItemInfo extends ItemInfo implements Parcelable {
    /** App states (AppListEntry.getType) copied by the loader: 0 normal, 1 new, 4 hidden. */
    int type;
    /**
     * Non-null only after a user rename; while set, label updates from the app are ignored.
     */
    String customTitle;
    /**
     * The cursor and setter paths store an empty string rather than null; getCustomIcon treats
     * empty and null alike as no picked icon.
     */
    String customIconPath = "";
    /**
     * Icon columns of the row; when null, writeValues stores all four icon columns as NULL.
     */
    IconData iconData;
    Bitmap icon;
    /**
     * loadItemIcon returns icon only when this is set; otherwise loadIcon uses icon only after the
     * launcher and component sources give nothing.
     */
    boolean customIcon;
    private boolean removed;
    private boolean hidden;
    private boolean custom;
    private int iconState;
    private String themeUri;
    private Bitmap themeIcon;
    private BubbleSettings bubbleSettings;
    private IconStyle iconStyle;

    public static final Parcelable.Creator CREATOR = new AtomItemInfoCreator(AtomItemInfo.class);

    public AtomItemInfo() {
    }

    public AtomItemInfo(Intent intent) {
        super(intent);
    }

    public AtomItemInfo(ContentValues values) {
        super(values);
    }

    @Override
    public void restoreFromCursor(LauncherApplication application, Cursor c, ContentValues values) {
        super.restoreFromCursor(application, c, values);
        // Only a non-empty stored rename counts; it replaces the title the superclass just read,
        // so the rename wins over the stored label.
        String stored = readString(c, values, "customTitle");
        if (stored != null && stored.length() > 0) {
            customTitle = stored;
            title = stored;
        }
        String path = readString(c, values, "customIconPath");
        // A null column value becomes empty, keeping the no-icon marker consistent.
        customIconPath = path == null ? "" : path;
        iconData = IconData.fromCursor(c, values);
    }

    @Override
    public void writeValues(ContentValues values, long container, int screen, int cell) {
        super.writeValues(values, container, screen, cell);
        values.put("customTitle", customTitle);
        values.put("customIconPath", customIconPath == null ? "" : customIconPath);
        if (iconData != null) {
            iconData.writeValues(values);
        } else {
            values.putNull("iconType");
            values.putNull("iconPackage");
            values.putNull("iconResource");
            values.putNull("icon");
        }
    }

    public void setContainer(long container) {
        this.container = container;
    }

    /** Makes this item launch the given activity from the home screen. */
    public void setActivity(ComponentName component, int flags) {
        // Builds a new intent, so extras or data of the previous intent are not carried over.
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(flags);
    }

    public ComponentName getComponentName() {
        return intent == null ? null : intent.getComponent();
    }

    public void setIcon(Bitmap icon, boolean custom) {
        this.icon = icon;
        this.customIcon = custom;
        setIconDirty(true);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A renamed item (customTitle) keeps its name when the app's label changes. */
    public void setTitle(String title, boolean fromApp) {
        // Example: an item renamed to "Mail" keeps "Mail" when the app's label changes, since
        // fromApp is true and customTitle is set.
        if (fromApp && customTitle != null) {
            return;
        }
        // A null or unchanged title is ignored, so views are flagged for refresh only on a real
        // change.
        if (title != null && !title.equals(this.title)) {
            this.title = title;
            setNeedsRefresh(true);
        }
    }

    /** A rename by the user. */
    public void setCustomTitle(String title) {
        // Passing null clears the rename, so later app labels apply again; until one arrives the
        // title is null.
        customTitle = title;
        this.title = title;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public IconData getIconData() {
        return iconData;
    }

    public void setIconData(IconData iconData) {
        this.iconData = iconData;
        setIconDirty(true);
    }

    public int getIconState() {
        return iconState;
    }

    public void setIconState(int iconState) {
        this.iconState = iconState;
        // Only state 4 (TYPE_UNAVAILABLE) makes the item unavailable; any other state makes it
        // available again, which isDisabled reads.
        setAvailable(iconState != AppListEntry.TYPE_UNAVAILABLE);
    }

    public boolean isBound() {
        return !getViews().isEmpty();
    }

    /** The item itself holds the icon its views draw; refresh() has them draw it again. */
    public AtomItemInfo getIconHolder() {
        return this;
    }

    public void refresh() {
        setIconDirty(true);
        // Each attached view drops its drawing cache first, otherwise the invalidate could redraw
        // the old cached bitmap; postInvalidate can be called off the UI thread.
        for (View view : getViews()) {
            view.destroyDrawingCache();
            view.postInvalidate();
        }
    }

    public ArrayList<View> getAttachedViews() {
        return getViews();
    }

    public BubbleSettings getBubbleSettings() {
        ComponentName cn = getComponentName();
        // Created on first call from the component's class name and then kept; with no component,
        // null is returned.
        if (bubbleSettings == null && cn != null) {
            bubbleSettings = new BubbleSettings(cn.getClassName());
        }
        return bubbleSettings;
    }

    public boolean isDisabled() {
        // A removed item and an unavailable one both count as disabled.
        return removed || !isAvailable();
    }

    /** True for an app of the system image. */
    public boolean isSystem() {
        return false;
    }

    public void resetOrder() {
        setOrder(0);
    }

    public Bitmap getThemeIcon() {
        return themeIcon;
    }

    public void setThemeUri(String uri) {
        themeUri = uri;
    }

    public String getThemeUri() {
        return themeUri;
    }

    /** Loads the theme's icon ("theme://path") and applies the icon rule to it. */
    public void loadThemeIcon(LauncherApplication application, IconRule rule, String uri) {
        themeUri = uri;
        Bitmap bitmap = null;
        if (uri != null && uri.startsWith("theme://")) {
            bitmap = BitmapFactory.decodeFile(uri.substring("theme://".length()));
        }
        // A failed decode leaves themeIcon null, so loadItemIcon falls through to the next source.
        themeIcon = bitmap == null ? null : LauncherApplication.applyIconRule(bitmap, rule);
    }

    /** Path of the icon the user picked for this item, or null. */
    public String getCustomIcon() {
        return customIconPath == null || customIconPath.length() == 0 ? null : customIconPath;
    }

    public void setCustomIcon(String path) {
        customIconPath = path == null ? "" : path;
        setIconDirty(true);
    }

    public Bitmap applyTheme(Bitmap bitmap) {
        return bitmap == null ? null : LauncherApplication.applyIconRule(bitmap, IconRule.getCurrent());
    }

    /** The icon stored with the item: the user's icon, the theme's, or the row's icon data. */
    public Bitmap loadItemIcon(LauncherApplication application, IconCache iconCache) {
        String path = getCustomIcon();
        // A picked file that fails to decode falls through to the theme icon rather than ending
        // the search.
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (themeIcon != null) {
            return themeIcon;
        }
        if (icon != null && customIcon) {
            return icon;
        }
        // Icon data is skipped when the cache ignores database icons, leaving loadIcon to try the
        // other sources.
        return iconData == null || iconCache.isIgnoreDbIcon() ? null : iconData.load(application);
    }

    /** Loads the icon and stores it in the cache. */
    public Bitmap loadIcon(LauncherApplication application, IconCache iconCache) {
        Bitmap bitmap = loadItemIcon(application, iconCache);
        if (bitmap == null) {
            bitmap = EspierItemLoader.getItemIcon(application, this);
        }
        ComponentName cn = getComponentName();
        if (bitmap == null && cn != null) {
            bitmap = application.getComponentIcon(cn, this);
        }
        if (bitmap == null) {
            bitmap = icon;
        }
        if (bitmap == null) {
            bitmap = iconCache.getDefaultIcon(cn);
        }
        // The designer style is applied to whichever source supplied the bitmap, and the styled
        // bitmap is what gets cached.
        if (bitmap != null && iconStyle != null) {
            bitmap = LauncherApplication.applyIconRule(bitmap, iconStyle.toRule());
        }
        // A null result is not cached, so the next getIcon tries to load it again.
        if (bitmap != null) {
            iconCache.cacheIcon(this, bitmap);
        }
        return bitmap;
    }

    /** The cached icon, loaded on first use. */
    public Bitmap getIcon(LauncherApplication application, IconCache iconCache) {
        // The cache is checked first, so loadIcon and its file decoding run only when the cache
        // holds nothing for this item.
        Bitmap bitmap = iconCache.getCachedBitmap(this);
        return bitmap != null ? bitmap : loadIcon(application, iconCache);
    }

    /** The icon as drawn: getIcon with the item's own decoration. */
    public Bitmap getIconBitmap(LauncherApplication application, IconCache iconCache) {
        return decorateIcon(application, getIcon(application, iconCache));
    }

    public Bitmap decorateIcon(LauncherApplication application, Bitmap bitmap) {
        // Returns the bitmap unchanged in this class.
        return bitmap;
    }

    /** The style the icon designer gave the icon, or null. */
    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyle style) {
        iconStyle = style;
        setIconDirty(true);
    }

    /** Key of the item's icon in the icon cache and the custom icon table. */
    public String getIconKey() {
        // Example: component com.example/com.example.Main gives "com.example/.Main"; without a
        // component the intent's URI is the key, and without an intent the id is, such as "42".
        ComponentName cn = getComponentName();
        if (cn != null) {
            return cn.flattenToShortString();
        }
        return intent == null ? String.valueOf(id) : intent.toUri(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The class name comes first, so CREATOR makes the right subclass. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        // From here on the fields must stay in the order readFromParcel reads them; the class name
        // written above is not read there.
        dest.writeLong(id);
        dest.writeLong(container);
        dest.writeInt(screen);
        dest.writeInt(cellX);
        dest.writeInt(cellY);
        dest.writeInt(itemType);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(customTitle);
        dest.writeString(customIconPath);
        // The intent is written as a URI string, or null when there is no intent.
        dest.writeString(intent == null ? null : intent.toUri(0));
        // The icon designer hands its style back on the item.
        dest.writeInt(iconStyle == null ? 0 : 1);
        // A 0/1 flag is written before the style, so the reader knows whether six more values
        // follow.
        if (iconStyle != null) {
            dest.writeInt(iconStyle.scalingRule);
            dest.writeInt(iconStyle.background);
            dest.writeInt(iconStyle.roundedCorners ? 1 : 0);
            dest.writeInt(iconStyle.enhance3d ? 1 : 0);
            dest.writeInt(iconStyle.crystalMask ? 1 : 0);
            dest.writeString(iconStyle.iconKey);
        }
    }

    void readFromParcel(Parcel in) {
        id = in.readLong();
        container = in.readLong();
        screen = in.readInt();
        cellX = in.readInt();
        cellY = in.readInt();
        itemType = in.readInt();
        type = in.readInt();
        title = in.readString();
        customTitle = in.readString();
        customIconPath = in.readString();
        String uri = in.readString();
        try {
            // A URI that fails to parse gives the item no intent instead of throwing, so it
            // arrives without a launch target.
            intent = uri == null ? null : Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            intent = null;
        }
        // The style is read only when its flag is non-zero; otherwise iconStyle keeps whatever
        // value it already had.
        if (in.readInt() != 0) {
            iconStyle = new IconStyle();
            iconStyle.scalingRule = in.readInt();
            iconStyle.background = in.readInt();
            iconStyle.roundedCorners = in.readInt() != 0;
            iconStyle.enhance3d = in.readInt() != 0;
            iconStyle.crystalMask = in.readInt() != 0;
            iconStyle.iconKey = in.readString();
        }
    }
}
