package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the widget pages: widgets placed on a grid of widget cells by their
 * WidgetLayoutParams.
 */
public class WidgetGroupLayout extends ViewGroup implements WidgetPageView {
    private final WidgetGroupContainer container;
    private final WidgetContainer.CellGrid grid =
            new WidgetContainer.CellGrid(ScreenLayout.minCellsWide, ScreenLayout.minCellsTall);
    private int index;

    public WidgetGroupLayout(Context context, WidgetGroupContainer container) {
        super(context);
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void addWidget(View view, int index, WidgetContainer.WidgetLayoutParams lp) {
        addView(view, index, lp);
        grid.markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }

    public void removeWidget(View view) {
        WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) view.getLayoutParams();
        grid.markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        removeView(view);
    }

    /** Takes view off this page to move it to another one. */
    public void detachWidget(View view) {
        removeWidget(view);
    }

    public int[] findFreeSpot(int x, int y, int spanX, int spanY) {
        return grid.findFreeSpot(x, y, spanX, spanY);
    }

    public int[] resolveCell(int x, int y) {
        return grid.resolveCell(x, y);
    }

    public WidgetContainer.CellGrid getCellLayout() {
        return grid;
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public View getPageChild(int index) {
        return getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * container.getCellWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * container.getCellHeight(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
            int left = lp.cellX * container.getCellWidth();
            int top = lp.cellY * container.getCellHeight();
            lp.originalCellY = top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
