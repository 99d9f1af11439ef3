// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** Shows the text as a toast, long when asked, short otherwise. */
    public static void show(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
