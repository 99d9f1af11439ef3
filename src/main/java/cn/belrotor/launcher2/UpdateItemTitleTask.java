package cn.belrotor.launcher2;

import android.content.ContentValues;

/**
 * Renames an item (on the main thread, where its views are) and stores the name as its custom
 * title.
 */
class UpdateItemTitleTask implements Runnable {
    private final LauncherModel model;
    private final ItemInfo item;
    private final String title;

    UpdateItemTitleTask(LauncherModel model, ItemInfo item, String title) {
        this.model = model;
        this.item = item;
        this.title = title;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        if (item instanceof AtomItemInfo) {
            ((AtomItemInfo) item).setCustomTitle(title);
            values.put("customTitle", title);
        } else {
            item.setTitle(title);
        }
        values.put("title", title);
        item.setNeedsRefresh(true);
        item.invalidateViews();
        model.updateItem(item, values);
    }
}
