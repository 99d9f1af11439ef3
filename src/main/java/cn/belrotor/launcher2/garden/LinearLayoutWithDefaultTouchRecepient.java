/*
 * Hands touches that no child consumes to a single chosen view. Normal dispatch runs first, and
 * only when it returns false is a copy of the event shifted into the recipient's coordinates and
 * dispatched there. The recipient's own answer becomes this layout's answer.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that hands touches none of its children took to a default view (the pattern
 * view), in that view's coordinates.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    /**
     * Stays null until setDefaultTouchRecepient is called; while null, unclaimed touches are
     * reported as not handled.
     */
    private View defaultTouchRecepient;

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecepient(View view) {
        defaultTouchRecepient = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        if (defaultTouchRecepient == null) {
            return false;
        }
        // A copy is shifted and then recycled, so the caller's event keeps this layout's
        // coordinates. Example: a touch at (120, 300), with the recipient at left 20 and top 100,
        // arrives at the recipient as (100, 200).
        MotionEvent local = MotionEvent.obtain(ev);
        local.offsetLocation(-defaultTouchRecepient.getLeft(), -defaultTouchRecepient.getTop());
        boolean handled = defaultTouchRecepient.dispatchTouchEvent(local);
        local.recycle();
        return handled;
    }
}
