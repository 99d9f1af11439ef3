/*
 * Reacts only when Enter is released; the bar's visibility goes to the container, and its answer
 * decides whether the key is consumed.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the widget page's search bar searches the typed text.
 */
class SearchKeyListener implements View.OnKeyListener {
    private final WidgetGroupContainer container;

    SearchKeyListener(WidgetGroupContainer container) {
        this.container = container;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking for ACTION_UP stops the down and up events of one press from acting twice.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            return container.clearSearchIfNeeded(v.getVisibility());
        }
        // Every other key returns false, so the text field still receives it.
        return false;
    }
}
