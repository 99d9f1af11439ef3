package cn.belrotor.launcher2;

import android.content.Context;

import cn.belrotor.launcher2.apphub.HubItemsListener;
import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.cache.IconCache;

import java.util.ArrayList;

/**
 * Gets the App Hub ready before the database upgrade rewrites hub intents: init makes the
 * manager, load reads its cached app list and hands it to the context when it takes the hub's
 * items (the Launcher), which puts them into the App Hub folder with fill.
 */
class AppHubLoader {
    static void init(Context context) {
        // Only creates the manager, with no listener yet.
        AppHubManager.getInstance(context, null);
    }

    static void load(Context context) {
        // Only a context that takes hub items receives them. For any other context the list is
        // read and not handed on.
        HubItemsListener adapter = context instanceof HubItemsListener ? (HubItemsListener) context : null;
        ArrayList items = AppHubManager.getInstance(context, adapter).getAppHubItems(context);
        if (adapter != null) {
            adapter.addHubItems(items);
        }
    }

    /**
     * Makes the App Hub folder hold the entries (AppHubItem), in their order: entries it lacks
     * are stored in it, items no longer listed leave it; the icons load from their URLs.
     */
    static void fill(Context context, IconCache store, ArrayList entries) {
        FolderInfo folder = null;
        for (ItemInfo item : store.getFolders()) {
            // Folders with a negative id are skipped. If several qualify, the last one the store
            // returns wins.
            if (item instanceof AppHubFolderInfo && item.getId() >= 0) {
                folder = (FolderInfo) item;
            }
        }
        if (folder == null) {
            // Without a hub folder nothing is stored or deleted.
            return;
        }
        // A working copy. Each matched item is taken out, so what remains at the end is what the
        // list no longer holds.
        ArrayList<AtomItemInfo> old = new ArrayList<AtomItemInfo>(folder.getItems());
        ArrayList<Object[]> icons = new ArrayList<Object[]>();
        // Entries past FolderInfo.MAX_ITEMS are ignored.
        for (int i = 0; i < entries.size() && i < FolderInfo.MAX_ITEMS; i++) {
            AppHubItem entry = (AppHubItem) entries.get(i);
            AtomItemInfo item = null;
            for (AtomItemInfo held : old) {
                // Matched by Intent.filterEquals, which ignores extras. If two held items match,
                // the last one wins.
                if (held.getIntent() != null && held.getIntent().filterEquals(entry.getIntent())) {
                    item = held;
                }
            }
            // Fills screen by screen. If folderCellLimit were 9, entry 10 would go to screen 1,
            // cell 1.
            int screen = i / FolderInfo.folderCellLimit;
            int cell = i % FolderInfo.folderCellLimit;
            if (item == null) {
                item = (AtomItemInfo) store.createItem(entry.getIntent());
                item.setTitle(entry.getTitle());
                item.setContainer(folder.getId());
                item.setScreen(screen);
                item.setCell(cell);
                // Row first, then the store, as AddFolderTask does.
                LauncherModel.addItemToDb(context, item, false);
                store.addItem(item);
            } else {
                old.remove(item);
                // An item already at its place with its title is not written again.
                if (item.getScreen() != screen || item.getCell() != cell || !entry.getTitle().equals(item.getTitle())) {
                    item.setScreen(screen);
                    item.setCell(cell);
                    item.setTitle(entry.getTitle());
                    store.updateItem(item, true, true);
                }
            }
            if (entry.getIconUrl() != null) {
                icons.add(new Object[] { item, entry.getIconUrl() });
            }
        }
        // Held items that matched no entry are deleted.
        for (AtomItemInfo gone : old) {
            store.deleteItem(gone);
        }
        // Runs after all adds, moves and deletes, so the folder icon shows the final contents.
        folder.updateIcon();
        if (!icons.isEmpty()) {
            // Icons load off the calling thread. Each pair is the item and its icon URL.
            new Thread(new HubIconTask(context, store, folder, icons), "hub icons").start();
        }
    }
}
