package cn.belrotor.launcher2.garden;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.TouchState;
import cn.belrotor.launcher2.util.ActivityHandler;

/**
 * The garden's long press in edit mode: message 100, posted 100 ms after a touch went down,
 * starts dragging the icon under it when no other touch event came since (arg1 is the touch
 * sequence of that down).
 */
class GardenHandler extends ActivityHandler {
    GardenHandler(GardenView owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        GardenView owner = (GardenView) getOwner();
        // A touch sequence that moved on since the post means another touch event came, so the
        // press is stale and ignored; a null owner is skipped too.
        if (owner != null && msg.what == GardenView.HANDLER_LONG_CLK_DETC && msg.arg1 == owner.touchSequence) {
            View layout = owner.getCurrentDropLayout();
            if (layout instanceof CellLayout) {
                TouchState touch = ((CellLayout) layout).readTouchTag();
                // Only a touch tag that holds a view starts a drag; an empty cell does nothing.
                if (touch != null && touch.view != null) {
                    owner.startDragFromCell(touch.view);
                }
            }
        }
    }
}
