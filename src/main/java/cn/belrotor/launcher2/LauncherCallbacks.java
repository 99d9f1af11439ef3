package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * The application's side of the model: keeps the item store in step with the rows LauncherModel
 * adds and deletes, and writes an item's row back when its data changed.
 */
public class LauncherCallbacks {
    private final LauncherApplication app;
    /** Whether the theme's custom icons are extracted already (LauncherApplication.onCreate). */
    private final boolean customIconPrepared;

    public LauncherCallbacks(LauncherApplication app, boolean customIconPrepared) {
        this.app = app;
        this.customIconPrepared = customIconPrepared;
    }

    /** An item is being inserted: it joins the store. */
    public void itemAdded(AtomItemInfo item) {
        IconCache.getInstance(app).addItem(item);
    }

    /** An item's row is being deleted: it leaves the store. */
    public void itemDeleted(AtomItemInfo item) {
        IconCache.getInstance(app).removeItem(item);
    }

    /** The item's data changed (icon data, title): its row is written again. */
    public void updateItem(AtomItemInfo item) {
        // A negative id means the item has no row yet, so there is nothing to update.
        if (item.getId() < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // The item's own container, screen and cell are written back, so the update never moves
        // it.
        item.writeValues(values, item.getContainer(), item.getScreen(), item.getCell());
        app.getLauncherModel().updateItem(item, values);
    }

    /** True while the theme's custom icons still have to be extracted. */
    public boolean isPending(Context context) {
        // The answer is fixed when the callbacks are built; the context is not consulted.
        return !customIconPrepared;
    }
}
