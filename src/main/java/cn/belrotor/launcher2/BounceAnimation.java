/*
 * Rotates the view linearly between two angles around its centre as the interpolated time goes
 * from 0 to 1.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The edit-mode shake of an icon: turns it from one angle to the other around its centre.
 */
public class BounceAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private float pivotX;
    private float pivotY;

    public BounceAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot is set here because the view's size is first known when the animation is
        // initialized.
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        // With fromDegrees -3 and toDegrees 3, t = 0.5 gives -3 + 6 * 0.5 = 0 degrees.
        tr.getMatrix().setRotate(fromDegrees + (toDegrees - fromDegrees) * t, pivotX, pivotY);
    }
}
