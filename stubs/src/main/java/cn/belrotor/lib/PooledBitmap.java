// Stand-in for cn.belrotor.lib.PooledBitmap, a library not in this project; one reusable bitmap of
// BitmapPool and the owner it is lent to.
package cn.belrotor.lib;

import android.graphics.Bitmap;

public class PooledBitmap {
    public final Bitmap bitmap;
    DrawableOwner owner;

    PooledBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
