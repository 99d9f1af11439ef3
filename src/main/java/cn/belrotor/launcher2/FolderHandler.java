package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * In edit mode a touch held 100 ms on a folder item (arg1 still the latest tap) starts dragging
 * that item.
 */
class FolderHandler extends Handler {
    private final FolderLayout folder;

    FolderHandler(FolderLayout folder) {
        // Bound to the main looper, so the drag starts on the UI thread.
        super(Looper.getMainLooper());
        this.folder = folder;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message from an earlier tap (arg1 no longer tapCount) is dropped. A page that is not a
        // CellLayout starts no drag.
        if (msg.what == 0 && msg.arg1 == folder.tapCount
                && folder.getCurrentView() instanceof CellLayout) {
            View child = ((CellLayout) folder.getCurrentView()).getDraggedChild();
            if (child != null) {
                folder.onItemLongClick(child);
            }
        }
    }
}
