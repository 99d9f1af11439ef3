// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A four-digit passcode keypad: a row of dots filled as digits are keyed, keys 0-9 and a delete
 * key. The fourth digit hands the passcode to the listener; clear() empties it for the next try.
 */
public class IPhoneLockPasswordView extends LinearLayout implements View.OnClickListener {
    private static final int LENGTH = 4;
    private final StringBuilder entered = new StringBuilder();
    private final TextView dots;
    private OnPasswordListener listener;

    public IPhoneLockPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dots = new TextView(context);
        dots.setTextSize(28);
        dots.setGravity(android.view.Gravity.CENTER);
        addView(dots);
        GridLayout keys = new GridLayout(context);
        keys.setColumnCount(3);
        for (String key : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"}) {
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(key.length() > 0);
            button.setOnClickListener(this);
            keys.addView(button);
        }
        addView(keys);
        showDots();
    }

    public void setOnPasswordLister(OnPasswordListener listener) {
        this.listener = listener;
    }

    public void clear() {
        entered.setLength(0);
        showDots();
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        if (!Character.isDigit(key.charAt(0))) {
            entered.setLength(Math.max(0, entered.length() - 1));
            showDots();
        } else if (entered.length() < LENGTH) {
            entered.append(key);
            showDots();
            if (entered.length() == LENGTH && listener != null) {
                listener.onPasswordEntered(entered.toString());
            }
        }
    }

    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            text.append(i < entered.length() ? "\u25CF" : "\u25CB");
        }
        dots.setText(text);
    }
}
