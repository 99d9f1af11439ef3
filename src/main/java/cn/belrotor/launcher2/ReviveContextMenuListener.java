/*
 * Adds one Copy entry to the context menu of the view this listener is registered on, titled with
 * the platform's own string.
 */
package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

/**
 * The revive screen's message offers to copy it (LauncherRevive.onContextItemSelected).
 */
class ReviveContextMenuListener implements View.OnCreateContextMenuListener {
    private final LauncherRevive activity;

    ReviveContextMenuListener(LauncherRevive activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        // The entry is added without a group or item id, so it is told apart only by being the
        // menu's sole item.
        menu.add(android.R.string.copy);
    }
}
