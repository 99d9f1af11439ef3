package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The keyboard comes up when the widget page's search bar takes focus and goes when it loses it.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    private final WidgetGroupContainer container;

    SearchFocusListener(WidgetGroupContainer container) {
        this.container = container;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) container.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; the keyboard is then left as it is.
        if (imm == null) {
            return;
        }
        if (hasFocus) {
            imm.showSoftInput(v, 0);
        } else {
            // Hiding goes by the window's token, not by the view, so it works now that the bar has
            // lost focus.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
