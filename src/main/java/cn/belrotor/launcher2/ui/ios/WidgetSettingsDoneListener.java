package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/**
 * The Done button of the widget settings: saves the choices and closes the screen.
 */
class WidgetSettingsDoneListener implements View.OnClickListener {
    private final WidgetSettingsActivity activity;

    WidgetSettingsDoneListener(WidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saves before finishing, so the choices are stored even though the screen closes right
        // after.
        activity.saveSettings();
        activity.finish();
    }
}
