// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** A dialog without the platform's title line; the library's dialogs draw their own. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
