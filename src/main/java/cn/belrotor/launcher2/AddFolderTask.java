package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Inserts a new folder's row and puts the folder in the item store.
 */
class AddFolderTask implements Runnable {
    private final LauncherModel model;
    private final Context context;
    private final ItemInfo folder;

    AddFolderTask(LauncherModel model, Context context, ItemInfo folder) {
        this.model = model;
        this.context = context;
        this.folder = folder;
    }

    @Override
    public void run() {
        // Third argument false is the notify flag. The row is written before the store takes the
        // folder, and no notification goes out.
        LauncherModel.addItemToDb(context, folder, false);
        model.dataStore.addItem(folder);
    }
}
