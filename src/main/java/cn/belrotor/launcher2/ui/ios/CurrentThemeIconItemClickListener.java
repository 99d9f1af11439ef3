package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a theme icon returns its name in the theme as "current_theme_key" and closes the grid.
 */
class CurrentThemeIconItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Holds the theme icon screen, whose theme manager and result intent this listener uses.
     */
    private final IosLikeIconCurrentThemeActivity activity;

    CurrentThemeIconItemClickListener(IosLikeIconCurrentThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List names = new ArrayList();
        // The names are reloaded on every tap and indexed by position, so the grid must show the
        // same names in the same order, one cell per name.
        activity.themeManager.loadItems(names);
        activity.intent.putExtra("current_theme_key", (String) names.get(position));
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }
}
