// Stand-in for cn.belrotor.lib.BitmapUtils, a library not in this project; bitmap to drawable and
// resizing.
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static BitmapDrawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }

    /** The bitmap scaled to w x h; the same bitmap when it has that size already. */
    public static Bitmap resize(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0
                || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
