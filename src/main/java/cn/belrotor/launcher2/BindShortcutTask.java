/*
 * Wraps one shortcut in a one-element list and passes it to bindItemsAdded on the callbacks it was
 * given. It makes no check that the Launcher is still current, and it does not keep the model.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Hands a new shortcut to the Launcher.
 */
class BindShortcutTask implements Runnable {
    private final BindCallbacks callbacks;
    private final ShortcutInfo item;

    BindShortcutTask(LauncherModel model, BindCallbacks callbacks, ShortcutInfo item) {
        this.callbacks = callbacks;
        this.item = item;
    }

    @Override
    public void run() {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(item);
        callbacks.bindItemsAdded(items);
    }
}
