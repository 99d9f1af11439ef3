// Stand-in for cn.belrotor.lib.IconRenderer, a library not in this project; draws an icon bitmap
// by an IconRule. Background plates come from the icon provider (cn.belrotor.theme.AppSettings).
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import cn.belrotor.theme.AppSettings;

public final class IconRenderer {
    private static final float[] SCALES = {0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
    private static final IconRenderer instance = new IconRenderer();

    public static IconRenderer getInstance() {
        return instance;
    }

    /** Draws the icon by rule, or by fallback when rule is null; with neither it is returned as is. */
    public Bitmap applyRule(Bitmap icon, IconRule rule, IconRule fallback) {
        IconRule r = rule != null ? rule : fallback;
        if (icon == null || r == null) {
            return icon;
        }
        int w = icon.getWidth();
        int h = icon.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect all = new Rect(0, 0, w, h);
        if (r.roundedCorners) {
            Path corners = new Path();
            corners.addRoundRect(new RectF(all), w / 5f, h / 5f, Path.Direction.CW);
            canvas.clipPath(corners);
        }
        AppSettings settings = r.background >= 0 ? AppSettings.getCurrent() : null;
        Bitmap plate = settings != null ? settings.getBackgroundBitmap(r.background) : null;
        if (plate != null) {
            canvas.drawBitmap(plate, null, all, paint);
        }
        float f = SCALES[r.scaleType];
        int dw = (int) (w * f);
        int dh = (int) (h * f);
        Rect dst = new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
        paint.setAlpha(r.alpha);
        canvas.drawBitmap(icon, null, dst, paint);
        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        if (r.enhance3d) {
            paint.setShader(new LinearGradient(0, 0, 0, h, 0x50FFFFFF, 0x40000000, Shader.TileMode.CLAMP));
            canvas.drawRect(all, paint);
            paint.setShader(null);
        }
        if (r.crystalMask) {
            paint.setColor(0x48FFFFFF);
            canvas.drawOval(new RectF(-w * 0.25f, -h * 0.5f, w * 1.25f, h * 0.5f), paint);
        }
        return out;
    }
}
