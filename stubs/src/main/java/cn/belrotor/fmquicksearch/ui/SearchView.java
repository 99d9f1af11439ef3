// Stand-in for cn.belrotor.fmquicksearch.ui.SearchView, a library not in this project; the search
// page's box. A search starts the web search activity with the typed text, or the browser on a
// search URL when no activity takes web searches.
package cn.belrotor.fmquicksearch.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchView extends LinearLayout implements TextView.OnEditorActionListener {
    private static final String SEARCH_URL = "http://www.google.com/search?q=";
    private final EditText box;
    private Activity launcher;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new EditText(context);
        box.setSingleLine(true);
        box.setHint(android.R.string.search_go);
        box.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        box.setOnEditorActionListener(this);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLauncher(Activity launcher) {
        this.launcher = launcher;
    }

    public void requestSearchFocus() {
        box.requestFocus();
        keyboard().showSoftInput(box, 0);
    }

    public void clearSearchFocus() {
        box.clearFocus();
        keyboard().hideSoftInputFromWindow(box.getWindowToken(), 0);
    }

    /** The page came into view: the old text is selected, so typing replaces it. */
    public void onSearchShown() {
        box.selectAll();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            submitQuery(launcher != null ? launcher : getContext(), box);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Searches the text of the view; empty text starts nothing. */
    public static void search(Context context, TextView view) throws UnsupportedEncodingException {
        String query = view.getText().toString().trim();
        if (query.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(SEARCH_URL + URLEncoder.encode(query, "UTF-8")));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Searches the box's text and empties the box. */
    public static void submitQuery(Context context, EditText box) throws UnsupportedEncodingException {
        search(context, box);
        box.setText("");
    }
}
