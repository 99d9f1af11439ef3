package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** Taps on the About screen's bottom bar count towards showing the build info. */
class BottomClickListener implements View.OnClickListener {
    private final AboutUsActivity activity;

    BottomClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every tap counts; which view was tapped is not checked.
        activity.countTapForInfo();
    }
}
