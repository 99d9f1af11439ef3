package cn.belrotor.launcher2;

import android.view.View;

/**
 * After a widget is added for placing, picks it up so the user can drag it into place.
 */
class PendingAddRunnable implements Runnable {
    private final WidgetGroupContainer container;
    private final View view;

    PendingAddRunnable(WidgetGroupContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    /**
     * Runs after the view is added, so finishDrop finds it already in the page.
     */
    @Override
    public void run() {
        container.finishDrop(view);
    }
}
