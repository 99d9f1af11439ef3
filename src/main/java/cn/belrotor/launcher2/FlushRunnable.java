package cn.belrotor.launcher2;

/**
 * Runs the widget-list work asked for by requestRefresh: flag 2 (a drop) saves the widgets'
 * places; then the flags are cleared and the list laid out again.
 */
class FlushRunnable implements Runnable {
    private final WidgetScrollContainer container;

    FlushRunnable(WidgetScrollContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        // The flags are read and cleared before the save, so any flags set during the save are
        // kept.
        int flags = container.pendingFlags;
        container.pendingFlags = 0;
        if ((flags & 2) != 0) {
            container.saveWidgetInfo();
        }
        // Layout is requested whatever the flags were.
        container.requestLayout();
    }
}
