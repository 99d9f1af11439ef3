package cn.belrotor.launcher2;

/**
 * Runs the widget-page work asked for by addPendingFlags: flag 2 (a drop) saves the widgets'
 * places; then the flags are cleared and the pages laid out again.
 */
class PostInitRunnable implements Runnable {
    private final WidgetGroupContainer container;

    PostInitRunnable(WidgetGroupContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        int flags = container.pendingFlags;
        // Cleared before the work, so flags added while it runs ask for a new pass instead of
        // being lost.
        container.pendingFlags = 0;
        if ((flags & 2) != 0) {
            container.saveWidgetInfo();
        }
        container.requestLayout();
    }
}
