package cn.belrotor.launcher2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import cn.belrotor.launcher2.cache.IconCache;

import java.util.List;

import mobi.espier.launcher6.R;

/**
 * The task bar under the desktop in the task view: one row with the icons of the recently used
 * apps, which can be dragged in edit mode like the dock's.
 */
public class TaskbarLayout extends CellLayout {
    public TaskbarLayout(Context context, LayoutConfig config) {
        super(context, ScreenLayout.cellCountPerPage, ScreenLayout.cellCountPerPage, 1, config);
    }

    public int getTaskbarHeight() {
        // The parent is the pages row and its parent the TaskScroller; the cast fails if the
        // layout sits anywhere else.
        return ((TaskScroller) getParent().getParent()).getStripHeight();
    }

    public Launcher getLauncher() {
        return (Launcher) getContext();
    }

    /** Fills the row with the home-screen items of the most recent tasks. */
    public void populateTaskbar() {
        // Starts empty each time, so repeated calls do not pile icons up.
        removeAllCells();
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // mCapacity + 1 tasks are asked for. Tasks with no component, with no icon item, or
        // belonging to the launcher itself are skipped, so the row can stay short of full.
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(mCapacity + 1, 0);
        for (ActivityManager.RecentTaskInfo task : tasks) {
            Intent intent = task.baseIntent;
            if (intent.getComponent() == null) {
                continue;
            }
            ItemInfo item = IconCache.getInstance((LauncherApplication) null).findItem(intent);
            // isFull stops adding once every slot is taken, even if more recent tasks remain.
            if (item instanceof AtomItemInfo && !isFull()
                    && !getContext().getPackageName().equals(intent.getComponent().getPackageName())) {
                addChild(getLauncher().inflateAppView(R.layout.application, this, (AtomItemInfo) item), -1, true);
            }
        }
    }

    public void reset() {
        exitEditMode();
        removeAllCells();
    }

    public void endDrag() {
        exitEditMode();
    }
}
