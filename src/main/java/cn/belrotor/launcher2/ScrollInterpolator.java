package cn.belrotor.launcher2;

import android.view.animation.Interpolator;

/**
 * Page scroll curve: eases out, and after a fling overshoots a little before it settles, more for
 * a faster fling.
 */
public class ScrollInterpolator implements Interpolator {
    private static final float MAX_TENSION = 1.3f;
    private float tension;

    /** Velocity of the fling in pixels per second. */
    public void setVelocity(int velocity) {
        // Tension grows with speed up to 4000 px/s and stays at 1.3 beyond. For example, 2000 px/s
        // gives 0.5 × 1.3 = 0.65.
        tension = Math.min(Math.abs(velocity) / 4000f, 1f) * MAX_TENSION;
    }

    /** Plain ease-out with no overshoot. */
    public void reset() {
        tension = 0f;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        // With tension 0 this is 1 + (t-1)^3, a cubic ease-out. For any tension it gives 0 at t =
        // 0 and 1 at t = 1.
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
