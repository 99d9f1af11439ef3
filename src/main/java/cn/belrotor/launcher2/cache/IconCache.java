package cn.belrotor.launcher2.cache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;

import cn.belrotor.launcher2.AppHubFolderInfo;
import cn.belrotor.launcher2.AppHubItemInfo;
import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.DeviceConfig;
import cn.belrotor.launcher2.IconDrawable;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.model.ModelCallbacks;
import cn.belrotor.launcher2.util.BitmapScaler;

/**
 * The launcher's item store: every favorites row the loader read, as ItemInfo objects, with the
 * views of them by container (pages, dock, hidden garden, folders, widgets), and the icon cache
 * of those items. One instance, made by LauncherApplication; LauncherApplication.getDataManager
 * hands out the same object.
 */
public class IconCache {
    /**
     * Containers are negative. A container of 0 or more is a folder's id (see addItem and
     * findFolderOf).
     */
    public static final int CONTAINER_DESKTOP = -100;
    public static final int CONTAINER_GARDEN = -200;
    /** Screen of the dock in the desktop container; pages are 1, 2, ... */
    public static final int SCREEN_DOCK = 0;
    /** Icon slot of the calendar (AppSettings). */
    static final int CALENDAR_ICON = 2;

    private static IconCache instance;

    private final LauncherApplication app;
    private final PackageManager packageManager;
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private final HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
    private final HashMap<ComponentName, Bitmap> defaultIcons = new HashMap<ComponentName, Bitmap>();
    /**
     * Identity maps, so two equal drawables are still counted apart. Static, so shared across
     * store instances.
     */
    private static final IdentityHashMap<IconDrawable, Integer> drawableUses = new IdentityHashMap<IconDrawable, Integer>();
    private static final IdentityHashMap<IconDrawable, Boolean> pinned = new IdentityHashMap<IconDrawable, Boolean>();
    private ModelCallbacks modelCallbacks;
    private final ArrayList<ItemInfo> pendingItems = new ArrayList<ItemInfo>();
    private AtomItemInfo selectedItem;
    private boolean launching;
    private boolean loading;
    private boolean ignoreDbIcon;
    private boolean loaded;

    private IconCache(LauncherApplication app) {
        this.app = app;
        this.packageManager = app.getPackageManager();
    }

    /** The application's store; made by its first call with the application, later calls may pass null. */
    public static synchronized IconCache getInstance(LauncherApplication app) {
        // A different application object replaces the store and loses its items and icons. With
        // null, the current store is returned, which may itself be null.
        if (app != null && (instance == null || instance.app != app)) {
            instance = new IconCache(app);
        }
        return instance;
    }

    public void setModelCallbacks(ModelCallbacks callbacks) {
        modelCallbacks = callbacks;
    }

    public void setLaunching(boolean launching) {
        this.launching = launching;
    }

    public boolean isLaunching() {
        return launching;
    }

    /** Whether the loaded items are bound, with their icons (false while the loader reads rows). */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Set while the workspace moves items around, so icons are not reloaded meanwhile. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /** With true the icons stored in the rows are skipped and drawn again from the apps. */
    public void setIgnoreDbIcon(boolean ignore) {
        ignoreDbIcon = ignore;
        if (ignore) {
            clearIcons();
        }
    }

    public boolean isIgnoreDbIcon() {
        return ignoreDbIcon;
    }

    /** With true every icon is loaded again on its next use. */
    public void setForceReload(boolean force) {
        if (force) {
            clearIcons();
        }
    }

    /** Forgets all items and icons. */
    public synchronized void clear() {
        // Items are cleared first, so clearIcons has no item left to mark dirty.
        items.clear();
        clearIcons();
    }

    private synchronized void clearIcons() {
        icons.clear();
        for (ItemInfo item : items) {
            // Every item is marked dirty, not just those with a cached icon.
            item.setIconDirty(true);
        }
    }

    // ---- making items

    /** The item class the intent names in its extra, or the one its kind implies. */
    private static String itemClassName(Intent intent, int itemType) {
        // The class extra wins over itemType.
        String name = intent == null ? null : intent.getStringExtra(ItemInfo.EXTRA_ITEM_CLASS);
        if (name != null) {
            return name;
        }
        // itemType 2 is a folder, 4 a widget, 1 a shortcut. Any other value (createItem passes -1)
        // is an app for an explicit MAIN intent, and a shortcut otherwise.
        switch (itemType) {
            case 2:
                return FolderInfo.class.getName();
            case 4:
                return LauncherAppWidgetInfo.class.getName();
            case 1:
                return ShortcutInfo.class.getName();
            default:
                return intent != null && intent.getComponent() != null && Intent.ACTION_MAIN.equals(intent.getAction())
                        ? AppItemInfo.class.getName() : ShortcutInfo.class.getName();
        }
    }

    private static ItemInfo newItem(String className, Class<?> argType, Object arg) {
        try {
            // The class name comes from stored data, so only ItemInfo subclasses are made. Any
            // other class, or a class without a constructor taking argType, gives null.
            Class<?> cls = Class.forName(className);
            if (!ItemInfo.class.isAssignableFrom(cls)) {
                return null;
            }
            return (ItemInfo) cls.getConstructor(argType).newInstance(arg);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A new item for the intent, of the class it names; not yet in the store. */
    public ItemInfo createItem(Intent intent) {
        if (intent == null) {
            return null;
        }
        String name = itemClassName(intent, -1);
        // Apps the icon map gives the calendar slot get their own item class.
        if (AppItemInfo.class.getName().equals(name) && isCalendar(intent.getComponent())) {
            name = CalendarItemInfo.class.getName();
        }
        ItemInfo item = newItem(name, Intent.class, intent);
        if (item != null) {
            initItem(item);
            // Falls back to the resolved activity's label, which stays null if the intent resolves
            // to nothing.
            if (item.getTitle() == null) {
                item.setTitle(getTitle(intent));
            }
        }
        return item;
    }

    /** Whether the default icon map gives the app the calendar's icon slot (2). */
    private boolean isCalendar(ComponentName cn) {
        TypedArray map = DeviceConfig.getInstance(app).defaultIconMap;
        // The map holds flat pairs: a key at the even index and its slot at the next one; an odd
        // trailing entry is skipped. A key matches by package name or by short component string
        // such as "pkg/.Activity".
        for (int i = 0; cn != null && map != null && i + 1 < map.length(); i += 2) {
            String key = map.getString(i);
            if ((cn.getPackageName().equals(key) || cn.flattenToShortString().equals(key))
                    && map.getInt(i + 1, -1) == CALENDAR_ICON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the item of a favorites row and adds it to the store: values hold the row's plain
     * values and the cursor indices of the rest (see LoaderTask.cleanDatabase). Null when the
     * row's class cannot be made.
     */
    public ItemInfo loadItem(Intent intent, Cursor c, ContentValues values) {
        Integer type = values.getAsInteger("itemType");
        // A row without itemType picks its class from the intent alone.
        ItemInfo item = newItem(itemClassName(intent, type == null ? -1 : type), ContentValues.class, values);
        if (item == null) {
            return null;
        }
        item.setIntent(intent);
        item.restoreFromCursor(app, c, values);
        // App Hub items keep their own title even when it is null; other icon items fall back to
        // the activity label.
        if (item instanceof AtomItemInfo && !(item instanceof AppHubItemInfo) && item.getTitle() == null) {
            item.setTitle(getTitle(intent));
        }
        initItem(item);
        // Items from rows join the store at once; createItem's items do not.
        addItem(item);
        return item;
    }

    private void initItem(ItemInfo item) {
        if (item instanceof AppItemInfo) {
            ComponentName cn = ((AppItemInfo) item).getComponentName();
            if (cn != null) {
                try {
                    // Only the system flag is read. A missing package leaves the item as it was
                    // constructed.
                    ApplicationInfo info = packageManager.getApplicationInfo(cn.getPackageName(), 0);
                    ((AppItemInfo) item).setSystem((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed (any more): the loader marks it removed
                }
            }
        }
    }

    /** Adds an item to the store, and to its folder when it is in one. */
    public synchronized void addItem(ItemInfo item) {
        // contains uses equals, so an item equal to a stored one is not added twice.
        if (items.contains(item)) {
            return;
        }
        items.add(item);
        if (item instanceof FolderInfo) {
            // A folder added after its items collects them here, and an item added after its
            // folder joins it below, so load order does not matter. A folder with a negative id
            // collects nothing.
            for (ItemInfo other : items) {
                if (other instanceof AtomItemInfo && other.getContainer() == item.getId() && item.getId() >= 0) {
                    ((FolderInfo) item).addItem((AtomItemInfo) other);
                }
            }
        } else if (item instanceof AtomItemInfo && item.getContainer() >= 0) {
            FolderInfo folder = findFolderOf((AtomItemInfo) item);
            if (folder != null) {
                folder.addItem((AtomItemInfo) item);
            }
        }
    }

    /** Takes an item out of the store (and out of its folder). */
    public synchronized void removeItem(ItemInfo item) {
        items.remove(item);
        icons.remove(keyOf(item));
        if (item instanceof AtomItemInfo) {
            FolderInfo folder = findFolderOf((AtomItemInfo) item);
            if (folder != null) {
                folder.removeItem((AtomItemInfo) item);
            }
        }
    }

    /** Removes an item from the store and its row from the database. */
    public void deleteItem(ItemInfo item) {
        removeItem(item);
        if (modelCallbacks != null) {
            modelCallbacks.deleteItem(app, item);
        }
    }

    /** Deletes a folder row; false when the folder was not in the store. */
    public boolean deleteFolder(FolderInfo folder) {
        // Checked under the lock and deleted outside it, so the model callbacks are not called
        // while the store is locked.
        boolean known;
        synchronized (this) {
            known = items.contains(folder);
        }
        if (known) {
            deleteItem(folder);
        }
        return known;
    }

    /** Deletes every folder's items (rows and store). */
    public void clearFolderItems() {
        for (ItemInfo folder : getFolders()) {
            // Copied, because deleteItem takes each item out of the folder's list while this loop
            // walks it.
            for (AtomItemInfo item : new ArrayList<AtomItemInfo>(((FolderInfo) folder).getItems())) {
                deleteItem(item);
            }
        }
    }

    /** Writes the item's row; with refresh its views are drawn again. */
    public void updateItem(ItemInfo item, boolean save, boolean refresh) {
        // Items with no row (negative id) are not written, and nothing is written when there are
        // no callbacks.
        if (save && modelCallbacks != null && item.getId() >= 0) {
            ContentValues values = new ContentValues();
            item.writeValues(values, item.getContainer(), item.getScreen(), item.getCell());
            modelCallbacks.updateItem(item, values);
        }
        if (refresh) {
            item.setIconDirty(true);
            item.invalidateViews();
        }
    }

    /** Writes where each of the folder's items is in it: its page and cell there, as the folder view lays them out. */
    public void updateFolder(FolderInfo folder) {
        for (AtomItemInfo item : folder.getItems()) {
            item.setContainer(folder.getId());
            // indexOf finds the first equal item. For example, with a limit of 9, place 10 gives
            // screen 1, cell 1.
            int place = folder.getItems().indexOf(item);
            item.setScreen(place / FolderInfo.folderCellLimit);
            item.setCell(place % FolderInfo.folderCellLimit);
            updateItem(item, true, false);
        }
        // The modified flag is cleared only after every item is written.
        folder.clearModified();
    }

    /** Loads an item's icon again; with redraw its views show it. */
    public void refreshItem(AtomItemInfo item, boolean reload, boolean redraw) {
        if (reload) {
            // The cached bitmap is forgotten first, so getIcon loads it anew.
            refresh(item);
            getIcon(item);
        }
        if (redraw) {
            item.refresh();
        }
    }

    /** Message 22 to the launcher (context): loads the listed items' icons again and shows them. */
    public void restoreIcons(java.util.List items, Context context) {
        for (Object item : items) {
            // Each element is cast to AtomItemInfo; any other type throws ClassCastException.
            refreshItem((AtomItemInfo) item, true, true);
        }
    }

    /** Drops the cached icon of every item, for a new theme. */
    public void refreshThemeItems() {
        clearIcons();
    }

    // ---- lookups

    public synchronized ArrayList<ItemInfo> getItems() {
        // Returns the store's own list, not a copy, so changes to it change the store.
        return items;
    }

    public synchronized ArrayList<ItemInfo> getAllItems() {
        return new ArrayList<ItemInfo>(items);
    }

    public synchronized ArrayList snapshotItems() {
        return new ArrayList<ItemInfo>(items);
    }

    public synchronized ArrayList<AtomItemInfo> getAtomItems() {
        ArrayList<AtomItemInfo> result = new ArrayList<AtomItemInfo>();
        for (ItemInfo item : items) {
            if (item instanceof AtomItemInfo) {
                result.add((AtomItemInfo) item);
            }
        }
        return result;
    }

    /** The icon items, typed as ItemInfo. */
    public ArrayList<ItemInfo> getAppItems() {
        return new ArrayList<ItemInfo>(getAtomItems());
    }

    /** Items on the pages and the dock (not in a folder, not hidden), in page and cell order: what the workspace binds. */
    public synchronized ArrayList<ItemInfo> getWorkspaceItems() {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            // Unlike getPageItems, this keeps widgets, the dock and pages together.
            if (item.getContainer() == CONTAINER_DESKTOP) {
                result.add(item);
            }
        }
        Collections.sort(result, POSITION_ORDER);
        return result;
    }

    private synchronized ArrayList<ItemInfo> select(long container, boolean dock) {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            // Widgets are never selected here. On the desktop, the dock is screen 0 and negative
            // screens are left out.
            if (item.getContainer() == container && !(item instanceof LauncherAppWidgetInfo)
                    && (container != CONTAINER_DESKTOP || (item.getScreen() == SCREEN_DOCK) == dock)
                    && (container != CONTAINER_DESKTOP || item.getScreen() >= SCREEN_DOCK)) {
                result.add(item);
            }
        }
        Collections.sort(result, POSITION_ORDER);
        return result;
    }

    public static final Comparator<ItemInfo> POSITION_ORDER = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            // Screen first, then cell: the dock (0) comes before page 1, and within a page cell 3
            // comes before cell 7.
            return a.getScreen() != b.getScreen() ? Integer.compare(a.getScreen(), b.getScreen())
                    : Integer.compare(a.getCell(), b.getCell());
        }
    };

    /** Items on the desktop pages (screen 1 on), in page and cell order. */
    public ArrayList<ItemInfo> getPageItems() {
        return select(CONTAINER_DESKTOP, false);
    }

    /** Items in the dock, in cell order. */
    public ArrayList<ItemInfo> getDockItems() {
        return select(CONTAINER_DESKTOP, true);
    }

    /** Items in the hidden garden. */
    public ArrayList<ItemInfo> getGroupedItems() {
        return select(CONTAINER_GARDEN, false);
    }

    public int getGroupedItemCount() {
        return getGroupedItems().size();
    }

    public synchronized ArrayList<ItemInfo> getFolders() {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            if (item instanceof FolderInfo) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized ArrayList<ItemInfo> getWidgets() {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            if (item instanceof LauncherAppWidgetInfo) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized LauncherAppWidgetInfo findWidgetInfo(int appWidgetId) {
        for (ItemInfo item : items) {
            if (item instanceof LauncherAppWidgetInfo && ((LauncherAppWidgetInfo) item).getAppWidgetId() == appWidgetId) {
                return (LauncherAppWidgetInfo) item;
            }
        }
        return null;
    }

    public synchronized FolderInfo findFolderOf(AtomItemInfo item) {
        // Negative containers are the desktop or the garden, never a folder.
        if (item.getContainer() < 0) {
            return null;
        }
        for (ItemInfo other : items) {
            if (other instanceof FolderInfo && other.getId() == item.getContainer()) {
                return (FolderInfo) other;
            }
        }
        return null;
    }

    /** The first icon item whose intent starts the same thing. */
    public synchronized ItemInfo findItem(Intent intent) {
        for (ItemInfo item : items) {
            if (item instanceof AtomItemInfo && sameTarget(item.getIntent(), intent)) {
                return item;
            }
        }
        return null;
    }

    /** The icon item with the given icon key (AtomItemInfo.getIconKey). */
    public synchronized AtomItemInfo findItemInfo(String key) {
        for (ItemInfo item : items) {
            // A null icon key on any icon item makes this throw.
            if (item instanceof AtomItemInfo && ((AtomItemInfo) item).getIconKey().equals(key)) {
                return (AtomItemInfo) item;
            }
        }
        return null;
    }

    private static boolean sameTarget(Intent a, Intent b) {
        if (a == null || b == null) {
            return false;
        }
        // If either intent names a component, only equal components match. Otherwise filterEquals
        // compares action, data, type, component and categories, but not extras.
        if (a.getComponent() != null || b.getComponent() != null) {
            return a.getComponent() != null && a.getComponent().equals(b.getComponent());
        }
        return a.filterEquals(b);
    }

    // ---- titles and icons

    /** The label of the activity the intent starts, or null. */
    public String getTitle(Intent intent) {
        ResolveInfo info = intent == null ? null : packageManager.resolveActivity(intent, 0);
        if (info == null) {
            return null;
        }
        CharSequence label = info.loadLabel(packageManager);
        return label == null ? null : label.toString();
    }

    private static String keyOf(ItemInfo item) {
        // Items other than icon items are keyed by id, e.g. "item:42".
        return item instanceof AtomItemInfo ? ((AtomItemInfo) item).getIconKey() : "item:" + item.getId();
    }

    public synchronized void cacheIcon(AtomItemInfo item, Bitmap bitmap) {
        icons.put(keyOf(item), bitmap);
        // Caching an icon clears the item's dirty mark.
        item.setIconDirty(false);
    }

    public synchronized Bitmap getCachedBitmap(AtomItemInfo item) {
        return icons.get(keyOf(item));
    }

    /** Forgets the item's cached icon. */
    public synchronized void refresh(ItemInfo item) {
        icons.remove(keyOf(item));
    }

    /** Forgets the item's cached icon (an App Hub item that went away). */
    public void remove(ItemInfo item) {
        refresh(item);
    }

    /** The item's icon, from the cache or loaded. */
    public Bitmap getIcon(AtomItemInfo item) {
        return item.getIcon(app, this);
    }

    /** The icon of the activity the intent starts, or the default icon. */
    public Bitmap getIcon(Intent intent) {
        ItemInfo item = findItem(intent);
        if (item != null) {
            return getIcon((AtomItemInfo) item);
        }
        // intent must not be null here, although findItem accepts null.
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            // An implicit intent takes the component it resolves to. If nothing resolves, the
            // default activity icon is used.
            cn = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return getDefaultIcon(cn);
    }

    /** The activity's own icon, or the system's default activity icon, at the launcher's icon size. */
    public synchronized Bitmap getDefaultIcon(ComponentName cn) {
        // Only real components are cached; the null case is drawn anew on every call.
        Bitmap bitmap = cn == null ? null : defaultIcons.get(cn);
        if (bitmap == null) {
            Drawable d;
            try {
                d = cn == null ? packageManager.getDefaultActivityIcon() : packageManager.getActivityIcon(cn);
            } catch (PackageManager.NameNotFoundException e) {
                d = packageManager.getDefaultActivityIcon();
            }
            // Scaled to a square of the icon size. A bitmap already that size is kept as it is.
            bitmap = scaleBitmap(BitmapScaler.drawableToBitmap(d), BitmapScaler.getIconSize(), BitmapScaler.getIconSize());
            if (cn != null) {
                defaultIcons.put(cn, bitmap);
            }
        }
        return bitmap;
    }

    /** The default icon of a kind of item, named by its class (FolderInfo: the folder frame). */
    public Bitmap getDefaultIcon(String className) {
        if (FolderInfo.class.getName().equals(className)) {
            // A new, empty FolderInfo supplies the frame.
            return new FolderInfo().getFrameBitmap();
        }
        return getDefaultIcon((ComponentName) null);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // ---- icon views

    /** Shows the view's item's icon (a folder's drawn icon); with refresh it is loaded again. */
    public void loadIcon(BubbleTextView view, boolean refresh) {
        Object tag = view.getTag();
        Bitmap bitmap = null;
        if (tag instanceof FolderInfo) {
            // A folder's icon is drawn again from its items; an icon item's cached bitmap is
            // dropped instead.
            if (refresh) {
                ((FolderInfo) tag).updateIcon();
            }
            bitmap = ((FolderInfo) tag).getFolderIcon();
        } else if (tag instanceof AtomItemInfo) {
            if (refresh) {
                refresh((AtomItemInfo) tag);
            }
            bitmap = ((AtomItemInfo) tag).getIconBitmap(app, this);
        }
        // With no bitmap, the view keeps its current drawable.
        if (bitmap != null) {
            view.setBitmapDrawable(createDrawable(bitmap));
        }
    }

    public IconDrawable createDrawable(Bitmap bitmap) {
        return new IconDrawable(bitmap);
    }

    public IconDrawable getIconDrawable(AtomItemInfo item) {
        Bitmap bitmap = item.getIconBitmap(app, this);
        return bitmap == null ? null : createDrawable(bitmap);
    }

    /** Counts the views using a drawable; one no view uses (and not pinned) is released. */
    public static synchronized void markUsed(IconDrawable drawable, boolean used) {
        if (drawable == null) {
            return;
        }
        Integer count = drawableUses.get(drawable);
        // The count moves by one per call. For example, two views give 2, and unmarking both
        // reaches 0, so the drawable is released unless pinned. Unmarking an untracked drawable
        // also releases it.
        int n = (count == null ? 0 : count) + (used ? 1 : -1);
        if (n > 0) {
            drawableUses.put(drawable, n);
        } else {
            drawableUses.remove(drawable);
            if (!pinned.containsKey(drawable)) {
                drawable.release();
            }
        }
    }

    /** Whether more than one view uses the drawable. */
    public static synchronized boolean isReused(IconDrawable drawable) {
        Integer count = drawableUses.get(drawable);
        return count != null && count > 1;
    }

    /** A pinned drawable is kept while a screen (the icon designer) shows it. */
    public static synchronized void setPinned(IconDrawable drawable, boolean pin) {
        if (drawable == null) {
            return;
        }
        if (pin) {
            // Unpinning does not release the drawable; the next markUsed(false) that reaches 0
            // does.
            pinned.put(drawable, Boolean.TRUE);
        } else {
            pinned.remove(drawable);
        }
    }

    /** A folder made on the workspace that has no row yet: it joins the store and is stored. */
    public void addPendingItem(ItemInfo item) {
        synchronized (this) {
            // Only the pending list is changed under the lock; the store and the database are
            // changed outside it.
            pendingItems.add(item);
        }
        addItem(item);
        LauncherModel.addItem(item);
    }

    public synchronized ArrayList<ItemInfo> getPendingItems() {
        return new ArrayList<ItemInfo>(pendingItems);
    }

    /** The item picked in the hidden garden. */
    public void selectItem(AtomItemInfo item) {
        selectedItem = item;
    }

    public AtomItemInfo getSelectedItem() {
        return selectedItem;
    }

    /** Folders of the app's data: 0 its files, 1 the backups (external storage when present). */
    public String getPath(int which) {
        // Any value other than 1 gives the internal files folder, and so does 1 when there is no
        // external storage.
        java.io.File dir = which == 1 ? app.getExternalFilesDir(null) : null;
        return (dir != null ? dir : app.getFilesDir()).getAbsolutePath();
    }

    // ---- stored intents

    /** The intent of the App Hub folder. */
    public static Intent createAppHubIntent() {
        Intent intent = new Intent("mobi.espier.launcher6.hub.application.folder");
        intent.putExtra(ItemInfo.EXTRA_ITEM_CLASS, AppHubFolderInfo.class.getName());
        return intent;
    }

    /**
     * Brings a row's intent from an older database up to date: it gets the item class extra that
     * rows are restored by, from its kind (itemType) and action. Null stays null.
     */
    public static Intent convertIntent(Context context, Intent intent, int itemType, int dbVersion) {
        // Intents that already carry the class extra are returned unchanged. Otherwise the intent
        // passed in is changed, not copied.
        if (intent == null || intent.hasExtra(ItemInfo.EXTRA_ITEM_CLASS)) {
            return intent;
        }
        String name;
        // The App Hub actions take precedence over itemType.
        if ("mobi.espier.launcher6.hub.application".equals(intent.getAction())) {
            name = AppHubItemInfo.class.getName();
        } else if ("mobi.espier.launcher6.hub.application.folder".equals(intent.getAction())) {
            name = AppHubFolderInfo.class.getName();
        } else {
            name = itemClassName(intent, itemType);
        }
        intent.putExtra(ItemInfo.EXTRA_ITEM_CLASS, name);
        return intent;
    }
}
