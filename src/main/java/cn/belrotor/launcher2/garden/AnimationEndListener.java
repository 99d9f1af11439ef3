package cn.belrotor.launcher2.garden;

import android.view.View;
import android.view.animation.Animation;

/** The page faded out while the garden closes stays hidden, rather than showing again at the end. */
class AnimationEndListener implements Animation.AnimationListener {
    private final GardenView owner;

    AnimationEndListener(GardenView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Looked up when the animation ends, so the page current at that moment is hidden; with no
        // page at that index nothing happens.
        View page = owner.getScreenView(owner.getCurrentScreen());
        if (page != null) {
            page.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
