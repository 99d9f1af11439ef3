package cn.belrotor.launcher2;

import android.view.View;

/**
 * The clear button empties the widget page's search bar.
 */
class SearchClearListener implements View.OnClickListener {
    private final WidgetGroupContainer container;

    SearchClearListener(WidgetGroupContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // Setting the text fires the bar's TextWatchers as typing does, so the clear button's
        // visibility follows.
        container.searchEditText.setText("");
    }
}
