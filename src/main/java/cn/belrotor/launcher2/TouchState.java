package cn.belrotor.launcher2;

import android.view.View;

/**
 * The child a touch went down on: the view, its slot, whether the touch is still on, and the page
 * a drag started from.
 */
public class TouchState {
    public View view;
    /**
     * -1 while no slot is held.
     */
    public int index = -1;
    public boolean active;
    public int sourceScreen;
}
