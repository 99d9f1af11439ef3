/*
 * Handles taps in the home page settings list by reading the tapped row's ListEntry key. Only
 * "homepage_custom" leads anywhere; other rows do nothing here.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListEntry;

/**
 * Home page rows: the "homepage_custom" row opens the home page editor.
 */
class HomePageItemClickListener implements AdapterView.OnItemClickListener {
    private final HomePageSettingActivity activity;

    HomePageItemClickListener(HomePageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is matched by key, not by position. Putting the constant first also keeps a null
        // key from throwing.
        if ("homepage_custom".equals(((ListEntry) parent.getItemAtPosition(position)).getKey())) {
            activity.openHomePageEditor();
        }
    }
}
