package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** Done in the icon designer's title bar: stores the design and returns it. */
class RightActionButtonListener implements View.OnClickListener {
    final IosLikeIconDesignerActivity activity;

    RightActionButtonListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Storing and returning both happen inside saveAndFinish; this listener adds no step of
        // its own.
        activity.saveAndFinish();
    }
}
