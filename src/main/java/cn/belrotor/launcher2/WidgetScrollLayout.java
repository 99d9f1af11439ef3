package cn.belrotor.launcher2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The content of the single-list widget area: widgets on a grid of widget cells, eight screens
 * tall, as high as its lowest widget.
 */
public class WidgetScrollLayout extends ViewGroup {
    private final WidgetScrollContainer container;
    private final WidgetContainer.CellGrid grid =
            new WidgetContainer.CellGrid(ScreenLayout.minCellsWide, ScreenLayout.minCellsTall * 8);

    public WidgetScrollLayout(Context context, WidgetScrollContainer container) {
        super(context);
        this.container = container;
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

    public int getItemCount() {
        return getChildCount();
    }

    public View getItemAt(int index) {
        return getChildAt(index);
    }

    public WidgetContainer.CellGrid getCellLayout() {
        return grid;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * container.getCellWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * container.getCellHeight(), MeasureSpec.EXACTLY));
            bottom = Math.max(bottom, (lp.cellY + lp.spanY) * container.getCellHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), bottom);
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
