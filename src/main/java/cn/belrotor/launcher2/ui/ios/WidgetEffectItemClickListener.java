package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The effect row of the widget settings: opens the effect picker with the current effect; the
 * choice comes back to WidgetSettingsActivity.onActivityResult with result code 1002.
 */
class WidgetEffectItemClickListener implements AdapterView.OnItemClickListener {
    private final WidgetSettingsActivity activity;

    WidgetEffectItemClickListener(WidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, WidgetEffectSettingsActivity.class);
        // The current effect is passed along so the picker can show it as selected.
        intent.putExtra("widget_settings_effect", activity.currentEffect);
        // Sent with request code 1. The picker answers with result code 1002, not RESULT_OK.
        activity.startActivityForResult(intent, 1);
    }
}
