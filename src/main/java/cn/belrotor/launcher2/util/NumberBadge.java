/*
 * Renders a count badge as a bitmap: a background icon from the application, one for single digits
 * and another for two, with the number drawn centered in white on top. createBadgeDrawable stores
 * a requested size in static fields and then calls createBadgeBitmap. That size is used only when
 * DeviceConfig.customBadgeSize is set; otherwise the icon's own size is used and recorded in the
 * NoticeImage preferences. All state is static and shared, and the pending size is set and
 * consumed within a single createBadgeDrawable call.
 */
package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import cn.belrotor.launcher2.DeviceConfig;
import cn.belrotor.launcher2.LauncherApplication;

import mobi.espier.launcher6.R;

public class NumberBadge {
    private static Bitmap singleDigitBitmap;
    private static Bitmap multiDigitBitmap;
    private static int badgeTextSize;
    private static Rect textBounds = new Rect();

    // Size requested by createBadgeDrawable, used once and then reset
    private static int pendingWidth = 0;
    private static int pendingHeight = 0;

    public static Bitmap createBadgeBitmap(Context activityContext, int badgeNumber) {
        // Counts of zero or less produce no badge, and createBadgeDrawable then returns null.
        if (badgeNumber <= 0)
            return null;

        // Clamping keeps the text to at most two digits, so 150 is drawn as 99.
        if (badgeNumber > 99) {
            badgeNumber = 99;
        }
        LauncherApplication app = ((LauncherApplication) ((Activity) activityContext).getApplication());

        singleDigitBitmap = app.getIconById(10, null);
        multiDigitBitmap = app.getIconById(11, null);
        badgeTextSize = (activityContext.getResources()).getInteger(R.integer.icon_numberSize);

        Bitmap src;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only on displays at least 1080 pixels wide, and only without custom sizing, is the
        // background scaled by a factor of 1.4.
        if (dm.widthPixels >= 1080 && !DeviceConfig.customBadgeSize) {
            src = badgeNumber < 10 ? singleDigitBitmap : multiDigitBitmap;
            src = BitmapScaler.scale(src, 1.4f);
        } else {
            src = badgeNumber < 10 ? singleDigitBitmap : multiDigitBitmap;
        }

        int targetWidth = src.getWidth();
        int targetHeight = src.getHeight();
        if (!DeviceConfig.customBadgeSize) {
            SharedPreferences.Editor editor = activityContext.getSharedPreferences("NoticeImage", Context.MODE_PRIVATE).edit();
            editor.putInt("witdth", targetWidth);
            editor.putInt("Height", targetHeight);
            editor.commit();
        } else if (pendingWidth != 0 && pendingHeight != 0) {
            targetWidth = pendingWidth;
            targetHeight = pendingHeight;
            pendingWidth = 0;
            pendingHeight = 0;

            Matrix matrix = new Matrix();

            // Separate x and y factors stretch the icon to exactly the requested size; for
            // example, a 40x30 icon scaled to 60x60 gives sx 1.5 and sy 2.0.
            float sx = (float) targetWidth / (float) src.getWidth();
            float sy = (float) targetHeight / (float) src.getHeight();

            matrix.postScale(sx, sy);

            src = Bitmap.createBitmap(src, 0, 0,
                    src.getWidth(), src.getHeight(), matrix, true);
        }

        String text = String.valueOf(badgeNumber);

        Paint p = new Paint();
        Typeface tf = app.getIconProvider().getTypeface();
        if (tf != null) {
            p.setTypeface(tf);
        }
        // Text size is given relative to a badge height of 256
        p.setTextSize(((float) (targetHeight * badgeTextSize)) / 256);
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);

        Bitmap imageToUse = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageToUse);

        int xPos = targetWidth / 2;

        canvas.drawBitmap(src, 0, 0, p);

        Rect rct = textBounds;
        p.getTextBounds(text, 0, text.length(), rct);

        // Places the baseline so the text box starts two fifths of the free vertical space from
        // the top. Subtracting rct.top, which is negative above the baseline, moves the text down
        // by its ascent. For example, height 100 with bounds top -30 and bottom 0 gives (70*2)/5 +
        // 30 = 58.
        int yPos = ((targetHeight - (rct.bottom - rct.top)) * 2) / 5 - rct.top;
        canvas.drawText(text, xPos, yPos, p);
        return imageToUse;
    }

    public static Drawable createBadgeDrawable(Context activityContext, int badgeNumber, int targetWidth,
            int targetHeight) {
        pendingWidth = targetWidth;
        pendingHeight = targetHeight;

        Bitmap bm = createBadgeBitmap(activityContext, badgeNumber);
        Drawable d = null;
        if (bm != null) {
            // Center gravity draws the bitmap at its own size in the middle of larger drawable
            // bounds instead of stretching it.
            d = new BitmapDrawable(activityContext.getResources(), bm);
            ((BitmapDrawable) d).setGravity(Gravity.CENTER);
        }
        return d;
    }
}
