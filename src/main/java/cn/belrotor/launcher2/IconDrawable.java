package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An icon bitmap shared by the icon views that show it; when the cache releases it, the views
 * are told so they stop drawing it.
 */
public class IconDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ArrayList<IconCallback> callbacks = new ArrayList<IconCallback>();

    public IconDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void addIconCallback(IconCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeIconCallback(IconCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells every view showing this icon that it is gone. */
    public void release() {
        for (IconCallback callback : new ArrayList<IconCallback>(callbacks)) {
            callback.onIconDrawableReleased(this);
        }
        callbacks.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    public void draw(Canvas canvas, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
