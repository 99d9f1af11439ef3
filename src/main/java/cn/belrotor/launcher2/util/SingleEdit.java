package cn.belrotor.launcher2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A one-line name field that brings the keyboard up when shown and takes it down when hidden.
 */
public class SingleEdit extends EditText {
    public SingleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // The cursor goes to the end of the text, so typing appends to the name.
        setSelection(length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this view's window token; a view not attached to a window has none, and nothing
            // is hidden.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
