package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a background returns its index as "background_key" (-1 for none) and closes the grid.
 */
class IconBackgroundItemClickListener implements AdapterView.OnItemClickListener {
    private final IosLikeIconBackgroundActivity activity;

    IconBackgroundItemClickListener(IosLikeIconBackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position goes through adjustIndex, so the result counts backgrounds, not cells. The
        // no-background cell gives a negative value.
        activity.intent.putExtra("background_key", activity.adjustIndex(position));
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }
}
