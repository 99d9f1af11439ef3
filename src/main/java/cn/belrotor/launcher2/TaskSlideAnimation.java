package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the desktop snapshot of the task view up by the task bar's height (direction 0) or back
 * down (direction 1).
 */
class TaskSlideAnimation extends Animation {
    private final TaskView view;
    private int direction;
    private int height;

    TaskSlideAnimation(TaskView view) {
        this.view = view;
    }

    /**
     * Call before each start; the values are kept between runs.
     */
    void setup(int direction, int height) {
        this.direction = direction;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        // Direction 0 goes from 0 to height, direction 1 from height back to 0. For example,
        // height 200 at t = 0.25 gives 50 and 150.
        view.offsetY = (int) (height * (direction == 0 ? t : 1 - t));
        view.invalidate();
    }
}
