package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.view.View;

/**
 * A widget dropped on the delete icon of the widget list is removed, with its database row.
 */
class DragRunnable implements Runnable {
    private final Workspace workspace;
    private final View view;

    /**
     * The drag target is read when the runnable is built, not when it runs.
     */
    DragRunnable(WidgetScrollContainer container) {
        workspace = container.workspace;
        view = container.getDragTarget();
    }

    @Override
    public void run() {
        if (view.getTag() instanceof LauncherAppWidgetInfo) {
            workspace.removeAppWidget((AppWidgetHostView) view);
        } else if (view.getTag() instanceof ItemInfo) {
            workspace.removeItem(view);
        }
    }
}
