package cn.belrotor.launcher2;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Redraws the open folder's title bar (with its clear button) as its name is typed.
 */
class FolderTextWatcher implements TextWatcher {
    private final FolderLayout folder;

    FolderTextWatcher(FolderLayout folder) {
        this.folder = folder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only redraws. The name is kept by commitTitle on done or enter, not on each keystroke.
        folder.invalidate();
    }
}
