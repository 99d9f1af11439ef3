/*
 * Decodes one resource into a bitmap through BitmapFactory, at the density the given Resources
 * report.
 */
package cn.belrotor.launcher2.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps from the app's resources.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }
}
