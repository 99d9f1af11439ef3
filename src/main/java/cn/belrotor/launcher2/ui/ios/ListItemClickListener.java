package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListEntry;

/**
 * The About rows, by key: "share" shares the app, "feedback" opens the feedback page, "update"
 * checks for a new version.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final AboutUsActivity activity;

    ListItemClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by key, not by position, so reordering the rows keeps this working.
        // Unknown keys do nothing.
        String key = ((ListEntry) parent.getItemAtPosition(position)).getKey();
        if ("share".equals(key)) {
            activity.shareApp();
        } else if ("feedback".equals(key)) {
            activity.openFeedbackIfReady();
        } else if ("update".equals(key)) {
            activity.checkUpdate();
        }
    }
}
