// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of a list row; its tag is the row's entry. It takes no focus, so taps on the
 * rest of the row still reach the list.
 */
public class IosLikeToggleButton extends Switch {

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
