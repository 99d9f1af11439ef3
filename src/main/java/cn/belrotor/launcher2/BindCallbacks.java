package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * What the loader and the model call on the Launcher activity to show what they loaded. The
 * model holds it weakly (LauncherModel.setCallbacks).
 */
public interface BindCallbacks {
    /** Loading begins; the workspace items follow in batches. */
    void startBinding(ArrayList<ItemInfo> items);

    /** Items [start, start + count) of the list given to startBinding. */
    void bindItems(ArrayList<ItemInfo> items, int start, int count);

    /** All workspace items are bound. */
    void finishBindingItems();

    /** New items the model placed and stored (apps with no row yet), to add to the workspace. */
    void bindItemsAdded(ArrayList<ItemInfo> items);

    /** Apps that are gone or unavailable; their items are removed or marked. */
    void bindAppsRemoved(ArrayList<AppListEntry> apps);

    /** The sorted list of all apps; diff tells a changed list from a rebind. */
    void bindAllApplications(ArrayList<AppListEntry> apps, boolean diff);

    /**
     * One widget item to show. BindWidgetTask calls it with the item it was given.
     */
    void bindAppWidget(LauncherAppWidgetInfo item);

    /** Items whose positions changed (LauncherModel.relayoutItems). */
    void updateItems(ArrayList items);

    /** Whether a load should wait, for instance while the workspace is being edited. */
    boolean deferLoad();

    /** A restore is about to reload everything. */
    void prepareReload();

    /** Items are about to be taken off the workspace (unbind mode). */
    void startUnbinding();

    /** The loader is done (finished, or stopped when it was not). */
    void onLoaderFinished(boolean stopped);
}
