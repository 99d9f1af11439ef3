package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The strip under the desktop in the task view: the task bar, and in mode 2 left of it a page with
 * a widget or the switch bar; a swipe snaps to one page or the other.
 */
public class TaskScroller extends HorizontalScrollView {
    private final LinearLayout pages;
    private final LinearLayout widgetContainer;
    private final TaskbarLayout taskbar;
    /**
     * Starts in mode 2, with the widget page shown.
     */
    private int mode = 2;

    public TaskScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        widgetContainer = new LinearLayout(context);
        taskbar = new TaskbarLayout(context, new LayoutConfig());
        // The widget page comes first and the task bar second, so with both shown the task bar
        // starts at scroll x = width.
        pages.addView(widgetContainer);
        pages.addView(taskbar);
        addView(pages);
    }

    public TaskbarLayout getTaskbarLayout() {
        return taskbar;
    }

    public LinearLayout getWidgetContainer() {
        return widgetContainer;
    }

    /** 1: the task bar alone; 2: the widget or switch bar page too. */
    public void setMode(int mode) {
        this.mode = mode;
        // GONE in mode 1, so the task bar is the only page and sits at x = 0.
        widgetContainer.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    public void setWidgetMinHeight(int height) {
        widgetContainer.setMinimumHeight(height);
    }

    /** Shows the task bar page. */
    public void prepare() {
        post(new Runnable() {
            public void run() {
                // Posted so getWidth is known after layout.
                scrollTo(mode == 2 ? getWidth() : 0, 0);
            }
        });
    }

    /** The strip's height: in mode 2 that of what the widget page holds (the switch bar or the widget). */
    public int getStripHeight() {
        // Measured with no limits, so the height is what its content asks for.
        widgetContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // In mode 1 the strip takes the dock's height.
        return mode == 2 ? widgetContainer.getMeasuredHeight() : ScreenLayout.dockHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getStripHeight();
        // Both pages get the strip's full width, so each page is one screen wide.
        widgetContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        taskbar.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // The height is forced to the strip height, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the strip snaps to whichever page shows more than half. For example,
            // width 1080 and scrollX 600 settle on the task bar at 1080.
            smoothScrollTo(getScrollX() > getWidth() / 2 ? getWidth() : 0, 0);
        }
        return handled;
    }
}
