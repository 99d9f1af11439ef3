package cn.belrotor.launcher2;

import android.view.View;

/**
 * The guide's button ends the guide; the home screen is beneath it.
 */
class GuidedClickListener implements View.OnClickListener {
    private final GuidedFollower activity;

    GuidedClickListener(GuidedFollower activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing the guide's activity uncovers the screen beneath it.
        activity.finish();
    }
}
