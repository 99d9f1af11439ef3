package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * A folder (itemType 2): its items are rows whose container is the folder's id. The icon is a
 * frame with up to nine of the items' icons in a 3x3 grid.
 */
public class FolderInfo extends ItemInfo {
    /** A folder holds at most this many items. */
    public static final int MAX_ITEMS = 36;
    /** Cells on one folder page. */
    public static int folderCellLimit = 9;
    /** Icon size the folder icon is drawn at. */
    public static int iconSize = 96;

    /**
     * The icon shows at most GRID * GRID = 9 items.
     */
    private static final int GRID = 3;
    /**
     * Gap between cells and at the edges, as a fraction of iconSize.
     */
    private static final float PADDING = 0.1f;

    private final ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
    /**
     * Set by markChanged and cleared only by clearModified.
     */
    private boolean modified;
    private boolean open;
    private boolean appHub;
    private int screenIndex;
    private Bitmap frameBitmap;
    private Bitmap contentBitmap;

    {
        // An instance initializer, so every constructor marks the item as a folder.
        itemType = 2;
    }

    public FolderInfo() {
    }

    public FolderInfo(Intent intent) {
        super(intent);
    }

    public FolderInfo(ContentValues values) {
        super(values);
    }

    /** A new folder in the place of item, holding it, named title. */
    public static FolderInfo create(Context context, AtomItemInfo item, String title) {
        // The folder may not have its final id yet; setId later points every item's container at
        // the new id.
        FolderInfo folder = new FolderInfo(new Intent());
        folder.title = title;
        folder.container = item.getContainer();
        folder.screen = item.getScreen();
        folder.cellX = item.getCell();
        folder.addItem(item);
        return folder;
    }

    public void addItem(AtomItemInfo item) {
        // A duplicate is ignored and marks nothing changed.
        if (!items.contains(item)) {
            items.add(item);
            item.setContainer(id);
            markChanged(true);
        }
    }

    /** The item leaves the folder for the home screen (container -100). */
    public void removeItem(AtomItemInfo item) {
        // An item not in the folder is left as it is, container included.
        if (items.remove(item)) {
            item.setContainer(IconCache.CONTAINER_DESKTOP);
            markChanged(true);
        }
    }

    public AtomItemInfo getItem(int index) {
        return items.get(index);
    }

    public ArrayList<AtomItemInfo> getItems() {
        // This is the live list, not a copy; changes made through it skip markChanged.
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isFull() {
        // Full at 36 items.
        return items.size() >= MAX_ITEMS;
    }

    /** App Hub folders take no dropped items. */
    public boolean isLocked() {
        return appHub;
    }

    public boolean isReadOnly() {
        return appHub;
    }

    public void markAppHub() {
        appHub = true;
    }

    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }

    /** Marks the contents changed; with redraw the folder icon is drawn again. */
    public void markChanged(boolean redraw) {
        modified = true;
        if (redraw) {
            updateIcon();
        }
    }

    public void markOpen() {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void onClose() {
        open = false;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public void setId(long id) {
        super.setId(id);
        // Keeps each item's container equal to the folder's id.
        for (AtomItemInfo item : items) {
            item.setContainer(id);
        }
    }

    /** Drops the drawn icon, so the next read draws it from the current items. */
    public void updateIcon() {
        // Only the content is dropped; getContentBitmap draws it again on the next read, and the
        // frame is kept.
        contentBitmap = null;
        setIconDirty(true);
        invalidateViews();
    }

    public void sortWith(ItemSorter sorter) {
        sorter.sort(items);
        // Places follow the sorted order. With 9 cells a page, index 10 goes to screen 1, cell 1.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setCell(i % folderCellLimit);
            items.get(i).setScreen(i / folderCellLimit);
        }
        markChanged(true);
    }

    /** The folder's frame: a translucent rounded square. */
    public Bitmap getFrameBitmap() {
        // Redrawn when iconSize no longer matches its width, since iconSize is a public static
        // that can change.
        if (frameBitmap == null || frameBitmap.getWidth() != iconSize) {
            frameBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x99d0d0d0);
            // The corner radius is a fifth of the side: 19.2 px at size 96.
            float r = iconSize * 0.2f;
            new Canvas(frameBitmap).drawRoundRect(new RectF(0, 0, iconSize, iconSize), r, r, paint);
        }
        return frameBitmap;
    }

    /** The first nine items' icons in a 3x3 grid, transparent around them. */
    public Bitmap getContentBitmap() {
        // Kept until updateIcon clears it.
        if (contentBitmap == null) {
            contentBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(contentBitmap);
            IconCache cache = IconCache.getInstance(null);
            // At most nine icons are drawn; later items do not appear.
            int count = Math.min(items.size(), GRID * GRID);
            for (int i = 0; i < count; i++) {
                // An item with no cached icon leaves its cell empty.
                Bitmap icon = cache == null ? null : cache.getCachedBitmap(items.get(i));
                if (icon != null) {
                    canvas.drawBitmap(icon, null, cellRect(i), null);
                }
            }
        }
        return contentBitmap;
    }

    /** The frame with the content drawn on it. */
    public Bitmap getFolderIcon() {
        // A mutable copy, so drawing the content leaves the cached frame unchanged.
        Bitmap result = getFrameBitmap().copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(getContentBitmap(), 0, 0, null);
        return result;
    }

    private static Rect cellRect(int i) {
        // At iconSize 96: pad = 9, size = (96 - 36) / 3 = 20, and cell 4 spans 38 to 58 on both
        // axes.
        int pad = (int) (iconSize * PADDING);
        int size = (iconSize - pad * (GRID + 1)) / GRID;
        int left = pad + (i % GRID) * (size + pad);
        int top = pad + (i / GRID) * (size + pad);
        return new Rect(left, top, left + size, top + size);
    }

    /** Offset of the next mini icon's cell for a folder of count items. */
    public static int[] getOffsets(int count) {
        // Clamped to the last cell, so from eight items on the offset is cell 8's: (67, 67) at
        // size 96.
        Rect r = cellRect(Math.min(count, GRID * GRID - 1));
        return new int[] { r.left, r.top };
    }

    /** The content's rect while the folder opens: its padded square at 0, the whole icon at 1. */
    public static Rect getAnimatedRect(float fraction) {
        // At fraction 0.5 and size 96, the inset is (int) 4.8 = 4.
        int inset = (int) (iconSize * PADDING * (1.0f - fraction));
        return new Rect(inset, inset, iconSize - inset, iconSize - inset);
    }
}
