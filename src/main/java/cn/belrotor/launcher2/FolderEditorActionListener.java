package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done key in the folder's name field keeps the typed name.
 */
class FolderEditorActionListener implements TextView.OnEditorActionListener {
    private final FolderLayout folder;

    FolderEditorActionListener(FolderLayout folder) {
        this.folder = folder;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action is consumed; other actions return false and keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            folder.commitTitle();
            return true;
        }
        return false;
    }
}
