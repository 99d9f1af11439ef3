package cn.belrotor.launcher2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import mobi.espier.launcher6.R;

/**
 * A page of the garden (the hidden apps): columnCount columns by Launcher.cellCountY rows, with
 * the cell members the garden package calls, and a tip at its foot on how to move the icons,
 * hidden in edit mode.
 */
public class GardenCellLayout extends CellLayout {
    /**
     * Copied from Launcher.cellCountX when the class loads, so a later change to cellCountX does
     * not reach it.
     */
    public static int columnCount = Launcher.cellCountX;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tipHidden;

    public GardenCellLayout(Launcher launcher, LayoutConfig config) {
        // Capacity is the full grid; for example, 4 columns by 5 rows gives 20 cells.
        super(launcher, columnCount * Launcher.cellCountY, columnCount, Launcher.cellCountY, config);
        tipPaint.setColor(Launcher.sFontColor);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp: scaledDensity follows the user's font size setting.
        tipPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // A ViewGroup skips onDraw by default; this turns it on so the tip can be drawn.
        setWillNotDraw(false);
    }

    @Override
    public void setConfig(LayoutConfig config) {
        super.setConfig(config);
    }

    public void leaveEditMode() {
        exitEditMode();
    }

    public void removeItemView(View view) {
        removeChildView(view);
    }

    public void addViewAt(View view, int index, boolean avoidReposition) {
        addChild(view, index, avoidReposition);
        // As on the pages, a long press on an icon reaches the launcher (its item menu).
        view.setOnLongClickListener((Launcher) getContext());
    }

    public void hideEditTip() {
        tipHidden = true;
        invalidate();
    }

    public void resetEditTip() {
        tipHidden = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tip shows only while the page holds an icon and edit mode has not hidden it.
        if (!tipHidden && getCellChildCount() > 0) {
            // The text is centred, with its baseline one text size above the bottom edge.
            canvas.drawText(getContext().getString(R.string.garden_edit_tip), getWidth() / 2f,
                    getHeight() - tipPaint.getTextSize(), tipPaint);
        }
    }
}
