package cn.belrotor.launcher2;

import android.view.View;

/**
 * Once a widget inserted into the list has been laid out, scrolls the list to show it.
 */
class SettleRunnable implements Runnable {
    private final WidgetScrollContainer container;
    private final View view;

    SettleRunnable(WidgetScrollContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        // Unlike ReleaseRunnable, this does not end the drag.
        container.scrollToView(view);
    }
}
