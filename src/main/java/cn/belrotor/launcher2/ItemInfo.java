package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;

/**
 * One row of the favorites table: an icon, folder or widget placed in a container at a screen and
 * cell. Since database version 6 the cellX column holds the packed cell index (getCell).
 */
public abstract class ItemInfo implements SortableItem {
    /** Intent extra naming the item class a row is restored as. */
    public static final String EXTRA_ITEM_CLASS = "mobi.espier.launcher.shortcut";

    long id = -1;
    long container = -1;
    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;
    int itemType;
    long installTime;
    long taskbarOrder = -1;
    String title;
    Intent intent;

    private final ArrayList<View> views = new ArrayList<View>();
    private boolean dirty;
    private boolean iconDirty;
    private boolean needsRefresh;
    private boolean available = true;
    private int order;

    ItemInfo() {
    }

    ItemInfo(Intent intent) {
        this.intent = intent;
    }

    /** Reads the plain column values the loader put in values (see LoaderTask.cleanDatabase). */
    ItemInfo(ContentValues values) {
        if (values == null) {
            return;
        }
        if (values.containsKey("_id")) id = values.getAsLong("_id");
        if (values.containsKey("container")) container = values.getAsLong("container");
        if (values.containsKey("screen")) screen = values.getAsInteger("screen");
        if (values.containsKey("cellX")) cellX = values.getAsInteger("cellX");
        if (values.containsKey("itemType")) itemType = values.getAsInteger("itemType");
        if (values.containsKey("installTime")) installTime = values.getAsLong("installTime");
        if (values.containsKey("taskbarOrder")) taskbarOrder = values.getAsLong("taskbarOrder");
        title = values.getAsString("title");
    }

    /**
     * Reads the columns whose cursor index the loader passed in values (cellY, spans).
     */
    public void restoreFromCursor(LauncherApplication application, Cursor c, ContentValues values) {
        cellY = readInt(c, values, "cellY", cellY);
        spanX = readInt(c, values, "spanX", spanX);
        spanY = readInt(c, values, "spanY", spanY);
    }

    static int readInt(Cursor c, ContentValues values, String column, int fallback) {
        Integer index = values.getAsInteger(column);
        return index == null || index < 0 || c.isNull(index) ? fallback : c.getInt(index);
    }

    static String readString(Cursor c, ContentValues values, String column) {
        Integer index = values.getAsInteger(column);
        return index == null || index < 0 ? null : c.getString(index);
    }

    /** Puts this item's row into values, placed at the given container, screen and cell. */
    public void writeValues(ContentValues values, long container, int screen, int cell) {
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cell);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("itemType", itemType);
        values.put("title", title);
        values.put("installTime", installTime);
        values.put("taskbarOrder", taskbarOrder);
        if (intent != null) {
            Intent stored = new Intent(intent);
            stored.putExtra(EXTRA_ITEM_CLASS, getClass().getName());
            values.put("intent", stored.toUri(0));
        }
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContainer() {
        return container;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    /** The packed cell index, stored in the cellX column. */
    public int getCell() {
        return cellX;
    }

    public void setCell(int cell) {
        cellX = cell;
    }

    public int getCellX() {
        return cellX;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<View> getViews() {
        return views;
    }

    public void bindView(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void unbindView(View view) {
        views.remove(view);
    }

    /** Redraws every view showing this item. */
    public void invalidateViews() {
        for (View view : views) {
            view.postInvalidate();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isIconDirty() {
        return iconDirty;
    }

    public void setIconDirty(boolean iconDirty) {
        this.iconDirty = iconDirty;
        if (iconDirty) {
            needsRefresh = true;
        }
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        if (this.available != available) {
            this.available = available;
            setIconDirty(true);
        }
    }

    /** True while the item waits for something (a download) before it can be opened. */
    public boolean isPending() {
        return false;
    }

    public int getBadgeNumber() {
        return 0;
    }

    /** Download progress in percent, 0 when none. */
    public int getProgress() {
        return 0;
    }

    /** Takes the app's icon state (AppListEntry.getType) and optionally redraws. */
    public void updateIconState(int state, boolean refresh) {
        setAvailable(state != AppListEntry.TYPE_UNAVAILABLE);
        if (refresh) {
            setIconDirty(true);
            invalidateViews();
        }
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String getSortKey() {
        return title == null ? "" : title;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " container=" + container + " screen=" + screen
                + " cell=" + cellX + " title=" + title + ")";
    }
}
