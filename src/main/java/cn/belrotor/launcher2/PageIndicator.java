package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;

/**
 * Paints the page dots of a paged view, with a dot for the search page and one for the widget
 * page left of page 0, and the soft shadows above and below the dot row. Not a view: its owner
 * calls draw from its own draw pass.
 */
public class PageIndicator {
    /**
     * Colours are ARGB. DOT_OFF's 0x80 alpha caps the opacity of unselected dots at 128.
     */
    private static final int DOT_ON = 0xFFFFFFFF;
    private static final int DOT_OFF = 0x80FFFFFF;
    private static final int DOT_WIDGET_ON = 0xFF4FC3F7;
    /**
     * Milliseconds of unchanged state before the fade starts. The fade itself then takes 500 ms.
     */
    private static final int HIDE_DELAY = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int spacing;
    private final int shadowHeight;
    private int current;
    private int count;
    private int mode;
    private boolean searchVisible;
    private boolean widgetVisible;
    private boolean animated = true;
    private boolean autoHide = true;
    private boolean topShadow = true;
    private boolean bottomShadow = true;
    private long changedAt;

    public PageIndicator(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 3 dp rounded: at density 2 this gives radius 6, spacing 24 and shadow 18.
        radius = (int) (3 * density + 0.5f);
        spacing = radius * 4;
        shadowHeight = radius * 3;
    }

    /**
     * current is the page shown (-1 the widget page, -2 the search page), count the icon pages;
     * mode 0 is the workspace, 1 and 2 the widget pages (2 while one is dragged).
     */
    public void setIndicator(int current, int count, int mode) {
        // Only a real change restarts the hide timer, so repeated calls with the same state still
        // let the dots fade.
        if (this.current != current || this.count != count || this.mode != mode) {
            changedAt = SystemClock.uptimeMillis();
        }
        this.current = current;
        this.count = count;
        this.mode = mode;
    }

    public void setSearchVisible(boolean visible) {
        searchVisible = visible;
    }

    public void setWidgetVisible(boolean visible) {
        widgetVisible = visible;
    }

    /** With animated the dots fade out after a while when autoHide is on. */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** With autoHide a single page shows no dot. */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void setTopShadowEnabled(boolean enabled) {
        topShadow = enabled;
    }

    public void setBottomShadowEnabled(boolean enabled) {
        bottomShadow = enabled;
    }

    /** Height of the dot row with its shadows. */
    public int getIntrinsicHeight() {
        // For example, radius 6 and shadow 18 give 12 + 36 = 48.
        return radius * 2 + shadowHeight * 2;
    }

    /** Draws the dot row centred on y, across the visible width starting at scrollX. */
    public void draw(Canvas canvas, int y, int scrollX, int width) {
        if (topShadow) {
            // The top band goes from clear to 0x40 black toward the dots; the bottom band runs the
            // other way.
            drawBand(canvas, scrollX, width, y - radius - shadowHeight, y - radius, 0, 0x40000000);
        }
        if (bottomShadow) {
            drawBand(canvas, scrollX, width, y + radius, y + radius + shadowHeight, 0x40000000, 0);
        }
        // Drops the gradient left by drawBand so the dots are solid.
        paint.setShader(null);
        // Lead dots appear only on the workspace; widget pages show only their own count.
        int lead = mode == 0 ? (searchVisible ? 1 : 0) + (widgetVisible ? 1 : 0) : 0;
        int dots = count + lead;
        // Shadows are already drawn. With no dots, or a single dot under autoHide, nothing more is
        // drawn.
        if (dots <= 0 || (autoHide && dots == 1)) {
            return;
        }
        int alpha = 255;
        if (animated && autoHide) {
            // 250 ms past the delay gives alpha 255 - 127 = 128. At 500 ms past it, alpha reaches
            // 0.
            long idle = SystemClock.uptimeMillis() - changedAt - HIDE_DELAY;
            alpha = idle <= 0 ? 255 : Math.max(0, 255 - (int) (idle * 255 / 500));
        }
        // Negative pages map onto the lead dots. With both leads shown, -2 is dot 0, -1 is dot 1
        // and page 0 is dot 2.
        int selected = current + lead;
        // Centres the row: 5 dots at spacing 24 span 96, so the first dot sits 48 left of the
        // middle.
        int x = scrollX + (width - (dots - 1) * spacing) / 2;
        for (int i = 0; i < dots; i++) {
            int color = i == selected ? (mode == 0 ? DOT_ON : DOT_WIDGET_ON) : DOT_OFF;
            paint.setColor(color);
            // The lower of the fade and the colour's own alpha wins, so an off dot never exceeds
            // 128.
            paint.setAlpha(Math.min(alpha, color >>> 24));
            // Lead dots are drawn at 70% of the radius.
            canvas.drawCircle(x + i * spacing, y, i < lead ? radius * 0.7f : radius, paint);
        }
    }

    private void drawBand(Canvas canvas, int x, int width, int top, int bottom, int from, int to) {
        // Vertical gradient, clamped outside top and bottom.
        paint.setShader(new LinearGradient(0, top, 0, bottom, from, to, Shader.TileMode.CLAMP));
        canvas.drawRect(x, top, x + width, bottom, paint);
    }
}
