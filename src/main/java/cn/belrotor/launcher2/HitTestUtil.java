package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Whether a point lies in the central area of a rectangle: within halfWidth and halfHeight of its
 * centre.
 */
class HitTestUtil {
    static boolean hitTest(Rect r, int x, int y, int halfWidth, int halfHeight) {
        // The bounds are inclusive. For a rect 0 to 100 wide, halfWidth 10 hits x from 40 to 60.
        return Math.abs(x - r.centerX()) <= halfWidth && Math.abs(y - r.centerY()) <= halfHeight;
    }

    static boolean hitTestFloat(RectF r, float x, float y, float halfWidth, float halfHeight) {
        return Math.abs(x - r.centerX()) <= halfWidth && Math.abs(y - r.centerY()) <= halfHeight;
    }
}
