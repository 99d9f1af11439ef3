package cn.belrotor.launcher2;

/**
 * After the workspace items: the widgets, each bound on its page.
 */
class WorkspaceBoundTask implements Runnable {
    private final LoaderTask task;
    private final BindCallbacks callbacks;

    WorkspaceBoundTask(LoaderTask task) {
        this.task = task;
        this.callbacks = task.model.callbacksRef.get();
    }

    @Override
    public void run() {
        BindCallbacks cb = task.getCallbacks(callbacks);
        if (cb == null) {
            return;
        }
        for (ItemInfo widget : task.model.dataStore.getWidgets()) {
            cb.bindAppWidget((LauncherAppWidgetInfo) widget);
        }
    }
}
