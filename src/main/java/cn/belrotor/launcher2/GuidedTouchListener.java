package cn.belrotor.launcher2;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

/**
 * The guide's button brightens (in) while pressed and pulses again (out) when let go.
 */
class GuidedTouchListener implements View.OnTouchListener {
    private final GuidedFollower activity;
    private final Animation in;
    private final Animation out;

    GuidedTouchListener(GuidedFollower activity, Animation in, Animation out) {
        this.activity = activity;
        this.in = in;
        this.out = out;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up animate; other actions such as move and cancel start nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startAnimation(in);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.startAnimation(out);
        }
        // The tap still reaches the click listener.
        return false;
    }
}
