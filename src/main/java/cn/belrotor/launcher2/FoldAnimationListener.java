package cn.belrotor.launcher2;

import android.view.animation.Animation;

/**
 * Clears an icon's fold state once it has grown back to full size.
 */
class FoldAnimationListener implements Animation.AnimationListener {
    private final BubbleTextView view;

    FoldAnimationListener(BubbleTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The state is cleared only at the end, so the fold holds for the whole animation;
        // invalidate redraws the icon without it.
        view.clearFoldState();
        view.invalidate();
    }
}
