/*
 * Turns a tap on a sort row into a reordering of the running launcher's icons. The application
 * object hands over the launcher, which gets one of two sort strategies chosen by the row key. The
 * launcher activity is then started.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.launcher2.FolderSort;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.ShortcutSort;

/** A sort row: the home screen's icons are arranged by name, or with the folders first. */
class IconSortItemClickListener implements AdapterView.OnItemClickListener {
    final IconSortActivity activity;

    IconSortItemClickListener(IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key = ((ListEntry) parent.getItemAtPosition(position)).getKey();
        Launcher launcher = ((LauncherApplication) activity.getApplication()).getLauncher();
        // Any key other than "sort_folders_first", including an unexpected one, falls back to
        // ShortcutSort.
        launcher.sortIcons("sort_folders_first".equals(key) ? new FolderSort() : new ShortcutSort());
        // Starting Launcher after sorting brings the home screen to the front, where the new order
        // shows.
        activity.startActivity(new Intent(activity, Launcher.class));
    }
}
