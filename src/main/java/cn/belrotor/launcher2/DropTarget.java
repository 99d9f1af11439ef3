package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.view.View;

/**
 * A container that also tells where a dragged view is and where it would settle.
 */
public interface DropTarget extends ChildContainer {
    /**
     * Fills loc with the location of the dragged view.
     */
    void getDragLocation(View dragView, int[] loc);

    /**
     * Gives the rect dragView would settle in if dropped at x, y.
     */
    Rect getDropTargetRect(DropTarget target, View dragView, int x, int y, boolean tentative);
}
