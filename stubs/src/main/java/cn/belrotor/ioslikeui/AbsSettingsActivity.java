// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import mobi.espier.launcher6.R;

/**
 * A settings screen: a title bar (the left button closes the screen, the right one is hidden until
 * a screen asks for it) over a scrolling body that the screen fills from its content hook.
 */
public class AbsSettingsActivity extends MultiLanguageBaseActivity implements View.OnClickListener {
    private LinearLayout body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ioslikeui_settings);
        body = (LinearLayout) findViewById(R.id.ioslikeui_settings_main);
        findViewById(R.id.buttonLeft).setOnClickListener(this);
        initContent();
    }

    /** The content hook, run once the screen's views exist; screens override it under any of three names. */
    protected void initContent() { initViews(); }
    protected void initViews() { setupSettings(); }
    protected void setupSettings() {}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonLeft) {
            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ((TextView) findViewById(R.id.ioslikeui_title)).setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    public void setLeftButton(boolean visible, String text) {
        Button left = (Button) findViewById(R.id.buttonLeft);
        left.setVisibility(visible ? View.VISIBLE : View.GONE);
        left.setText(text);
    }

    public void setRightButton(boolean visible, String text, View.OnClickListener listener) {
        Button right = getRightButton();
        right.setVisibility(visible ? View.VISIBLE : View.GONE);
        right.setText(text);
        right.setOnClickListener(listener);
    }

    public Button getRightButton() {
        return (Button) findViewById(R.id.buttonRight);
    }

    /** Adds a view at the end of the scrolling body. */
    public void addView(View view) {
        body.addView(view);
    }

    public void addViewWithParams(View view, LinearLayout.LayoutParams params) {
        body.addView(view, params);
    }

    /** Gives the view the whole space under the title bar in place of the scrolling body (grids scroll by themselves). */
    public void addLinearView(View view) {
        findViewById(R.id.ioslikeui_scroll).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.ioslikeui_root)).addView(view,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Adds a view under the scrolling body, where it stays in sight. */
    public void addFooterView(View view, LinearLayout.LayoutParams params) {
        ((LinearLayout) findViewById(R.id.ioslikeui_root)).addView(view, params);
    }
}
