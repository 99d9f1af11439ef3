/*
 * Key listener on the folder's name field that commits the name when Enter is pressed.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the folder's name field keeps the typed name.
 */
class FolderKeyListener implements View.OnKeyListener {
    private final FolderLayout folder;

    FolderKeyListener(FolderLayout folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release commits, so one press commits once; the key-down event and all other
        // keys return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            folder.commitTitle();
            return true;
        }
        return false;
    }
}
