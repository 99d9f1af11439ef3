package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.view.View;

/**
 * A widget dropped on the delete icon is removed, with its database row, after the drop.
 */
class DropAnimationRunnable implements Runnable {
    private final Workspace workspace;
    private final View view;

    /**
     * The container's workspace and drag view are read when the runnable is built, so later
     * changes to dragView do not affect it.
     */
    DropAnimationRunnable(WidgetGroupContainer container) {
        workspace = container.mWorkspace;
        view = container.dragView;
    }

    @Override
    public void run() {
        // The widget tag is tested first; a tag that is neither type removes nothing.
        if (view.getTag() instanceof LauncherAppWidgetInfo) {
            workspace.removeAppWidget((AppWidgetHostView) view);
        } else if (view.getTag() instanceof ItemInfo) {
            workspace.removeItem(view);
        }
    }
}
