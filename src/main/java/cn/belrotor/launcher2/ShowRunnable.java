package cn.belrotor.launcher2;

import android.view.View;

/**
 * After a widget is added to the list for placing, picks it up so the user can drag it into
 * place.
 */
class ShowRunnable implements Runnable {
    private final WidgetScrollContainer container;
    private final View view;

    ShowRunnable(WidgetScrollContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public void run() {
        container.finishDrop(view);
    }
}
