package cn.belrotor.launcher2.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.IconDrawable;
import cn.belrotor.launcher2.ItemInfo;

/**
 * What the item store (IconCache) asks of the model: icons from the database and database
 * writes. LauncherModel implements it.
 */
public interface ModelCallbacks {
    /**
     * index is the column of the cursor's current row that holds the icon.
     */
    Bitmap decodeIconBlob(Cursor c, int index);

    Bitmap loadIconById(long id);

    /**
     * values holds the columns to write for item.
     */
    void updateItem(ItemInfo item, ContentValues values);

    /**
     * The same write as updateItem, made after delay.
     */
    void updateItemDelayed(ItemInfo item, ContentValues values, long delay);

    void deleteItem(Context context, ItemInfo item);

    void updateItemTitle(ItemInfo item, String title);

    /** Has the drawable drawn again on the main thread. */
    void enqueueTask(IconDrawable drawable);
}
