/*
 * Passes one widget item to bindAppWidget on the callbacks given at construction. The model
 * argument is not kept.
 */
package cn.belrotor.launcher2;

/**
 * Hands a widget to the Launcher.
 */
class BindWidgetTask implements Runnable {
    private final BindCallbacks callbacks;
    private final LauncherAppWidgetInfo item;

    BindWidgetTask(LauncherModel model, BindCallbacks callbacks, LauncherAppWidgetInfo item) {
        this.callbacks = callbacks;
        this.item = item;
    }

    @Override
    public void run() {
        callbacks.bindAppWidget(item);
    }
}
