/*
 * The clear button is shown or hidden after each edit of the search bar, so typing and clearing
 * keep it in step with the text.
 */
package cn.belrotor.launcher2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button of the widget page's search bar while it holds text.
 */
class SearchTextWatcher implements TextWatcher {
    private final WidgetGroupContainer container;

    SearchTextWatcher(WidgetGroupContainer container) {
        this.container = container;
    }

    /**
     * The two earlier callbacks have nothing to do; only the finished text matters.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the bar does not shift when text
        // appears; an empty text, such as the "" set by the clear button, hides it.
        container.searchClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
