package cn.belrotor.launcher2;

/**
 * Fires a widget's long press when the finger is still down after the long-press timeout, so
 * the workspace can pick the widget up; the widget then skips the rest of that touch.
 */
class LongPressChecker implements Runnable {
    private final LauncherAppWidgetHostView host;
    private boolean attached;

    LongPressChecker(LauncherAppWidgetHostView host) {
        this.host = host;
    }

    /** Taken when the press starts: a widget that left the window meanwhile fires nothing. */
    void reset() {
        attached = host.isAttachedToWindow();
    }

    @Override
    public void run() {
        // All must hold: attached at press start and still attached, still in a parent, and the
        // long click handled. Only then is the rest of the touch skipped.
        if (attached && host.isAttachedToWindow() && host.getParent() != null && host.performLongClick()) {
            host.longPressFired = true;
        }
    }
}
