// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui.multilangsupport;

import android.app.Activity;

/**
 * Base of the library's screens: an Activity whose bars can take the caller's theme colour.
 */
public class MultiLanguageBaseActivity extends Activity {

    /** Paints the status bar in the given colour. */
    public void applyThemeColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
