package cn.belrotor.launcher2;

/**
 * After a dropped widget's move is laid out, saves the widgets' places.
 */
class PostLayoutRunnable implements Runnable {
    private final WidgetScrollContainer container;

    PostLayoutRunnable(WidgetScrollContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        // Runs after layout, so the saved places include the moved widget's new position.
        container.saveWidgetInfo();
    }
}
