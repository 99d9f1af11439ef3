package cn.belrotor.launcher2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Edit-mode wobble of a page: rotates it by up to degrees around its centre and shifts it by dx,
 * dy, back and forth; the page invalidates itself while it runs.
 */
public class WobbleAnimation extends Animation {
    private final View view;
    private final float degrees;
    private final float dx;
    private final float dy;

    public WobbleAnimation(View view, int degrees, int dx, int dy, int startOffset) {
        this.view = view;
        this.degrees = degrees;
        this.dx = dx;
        this.dy = dy;
        setStartOffset(startOffset);
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        float s = 2 * t - 1;
        tr.getMatrix().setRotate(degrees * s, view.getWidth() / 2f, view.getHeight() / 2f);
        tr.getMatrix().postTranslate(dx * s, dy * s);
    }
}
