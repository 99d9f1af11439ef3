package cn.belrotor.launcher2;

import android.view.View;

/**
 * Once a newly added widget has been laid out, scrolls the list to it and releases the scroll
 * lock.
 */
class ReleaseRunnable implements Runnable {
    private final WidgetScrollContainer container;
    private final View view;

    ReleaseRunnable(WidgetScrollContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        // The scroll comes before endDrag, so the list is at the new widget when the lock is
        // released.
        container.scrollToView(view);
        container.endDrag();
    }
}
