/*
 * Hosts a vertically scrolling grid of app widgets and icons and lets the user move and resize
 * them in place. A widget picked up through finishDrop is hidden and follows the finger in
 * trackDragTouch. computeTargetCell and computeSnapCell turn finger travel into a cell, a held
 * position pushes neighbours down after 800 ms through tryMoveAway, and lifting the finger drops
 * the widget in finishDrag and closes empty rows with shiftWidgets. Dragging near the top or
 * bottom edge sets a scroll direction that autoScrollStep follows, while updateScrollOffset keeps
 * finger coordinates in content space. Drag phases live as flags on the shared DragFeedback
 * instance, edge handles on resizable widgets are handled in onInterceptTouchEvent and
 * applyResize, and changed positions are written back by saveWidgetInfo.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import cn.belrotor.launcher2.cache.IconCache;
import mobi.espier.launcher6.R;

/**
 * Cell positions live in each child's WidgetLayoutParams and are mirrored as occupancy in
 * widgetLayout's cell layout; the drag and resize code calls markFree, markOccupied or
 * updateWidgetLayouts around its changes to keep the two in step.
 */
public class WidgetScrollContainer extends ScrollView implements WidgetContainer {
    /**
     * Pixel band above the visible bottom (24 dp) in which getScrollZone reports a downward
     * scroll.
     */
    private int bottomMargin;
    /**
     * Current finger position in widgetLayout content coordinates, scroll included; changed by
     * touch events and by updateScrollOffset when the list scrolls under a still finger.
     */
    private int dragCurX;
    private int dragCurY;
    /**
     * Scroll offset at the last sync of dragCurX and dragCurY; updateScrollOffset adds the scroll
     * made since then.
     */
    private int scrollAnchorX;
    private int scrollAnchorY;
    /**
     * Free cell the dragged widget currently claims, found by computeSnapCell near the finger
     * cell; settleIfDue and applyResize move it.
     */
    private int homeCellX;
    private int homeCellY;
    /**
     * beginDrag stores the dragged widget's horizontal span here and its vertical span in spanX,
     * and updateTargetCell and settleIfDue read them that way.
     */
    private int spanY;
    private int spanX;
    /**
     * Finger cell from the last computeTargetCell; updateTargetCell acts only when it changes.
     */
    private int pendingCellX;
    private int pendingCellY;
    private WidgetScrollLayout widgetLayout;
    DragFeedback dragController;
    /**
     * 长按监听器
     */
    private OnLongClickListener longClickListener;
    /**
     * Smallest allowed {spanX, spanY} for a resize, set in setDragView from the provider's minimum
     * resize size.
     */
    private int[] minResizeSize;
    /**
     * Finger position at the press that grabbed a resize handle; move offsets are measured from
     * it.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Drag size in pixels when the resize began; the dragged edge's offset is added to or taken
     * from it.
     */
    private int startWidth;
    private int startHeight;
    /**
     * dragLeft and dragTop saved when a top or left resize moves the widget's origin; cleared in
     * resetDragState.
     */
    private int oldLeft;
    private int oldTop;
    /**
     * Unscaled cell size from resources; the gaps and margins below come from onMeasure.
     */
    private int cellWidth;
    private int cellHeight;
    private int cellLeftMargin;
    private int cellTopMargin;
    private int widthGap;
    private int heightGap;
    /**
     * Visible height of the list minus the workspace toolbar, set in onMeasure; used as the page
     * size for scrolling and auto-scroll.
     */
    private int minHeight;
    /**
     * Number of rows the grid may grow to; computed and clamped positions never go past it.
     */
    private int gridBottomMax;
    /**
     * 滚动阈值
     */
    private int topThreshold;

    /**
     * Set on each ACTION_DOWN and cleared by the first move that is not a resize, so that one move
     * is not intercepted.
     */
    private boolean touchActive = false;
    /**
     * Set by animateIntoPlace and cleared by endDrag.
     */
    boolean isReady = true;

    /**
     * Resize edge being dragged: 1 top, 2 bottom, 3 left, 4 right, 0 none, as returned by
     * DragFeedback.hitTestHandle.
     */
    private int widgetResizeDir = 0;
    private float widgetResizeOffset = 0.0f;
    /**
     * False after a top or left resize changes the span, true again once the drag image is rebuilt
     * or the state is reset.
     */
    private boolean resizeWidgetInvalidate = true;

    private final int resizeStateOne = 1;
    private final int resizeStateTwo = 2;

    private Context context;
    /**
     * 待处理的刷新标志位
     */
    int pendingFlags = 0;
    /**
     * Run inline by requestRefresh when no flags were pending.
     */
    private final Runnable flushRunnable = new FlushRunnable(this);

    /**
     * 下一次自动滚动的时间（用于自动滚动延时）
     */
    private long scrollHoldUntil = 0;

    /**
     * 自动滚动的方向（正负 Y 轴）
     */
    private int scrollDirection = 0;
    Workspace workspace;
    /**
     * 允许自动收紧空行
     */
    private boolean allowSettle = true;
    /**
     * Uptime at which settleIfDue may push neighbours aside; 0 means none is scheduled.
     */
    private long settleTime = 0;

    /**
     * Builds the inner layout at once, so widgetLayout is usable right after construction.
     */
    public WidgetScrollContainer(Context context, Workspace workspace) {
        super(context);
        this.context = context;
        this.workspace = workspace;
        setupScrollLayout();
    }


    /**
     * Reads cell sizes, derives the scroll thresholds and adds widgetLayout as this ScrollView's
     * only child; saveWidgetInfo relies on finding it at index 0.
     */
    private void setupScrollLayout() {
        dragController = DragFeedback.getInstance(context);
        Resources r = context.getResources();
        cellWidth = r.getDimensionPixelSize(R.dimen.workspace_cell_width);
        cellHeight = r.getDimensionPixelSize(R.dimen.workspace_cell_height);
        setAlwaysDrawnWithCacheEnabled(false);
        // Row limit of eight screens of rows; for example 4 rows per screen give 32 rows.
        gridBottomMax = ScreenLayout.minCellsTall * 8;
        // 24 dp in pixels: with density 2.0 this is 48 px.
        topThreshold = (int) (getResources().getDisplayMetrics().density * 24.0F);
        bottomMargin = (int) (getResources().getDisplayMetrics().density * 24.0F);
        widgetLayout = new WidgetScrollLayout(context, this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index -1 appends; the layout fills the width and wraps its height, so the scroll range
        // follows the grid's height.
        addView(widgetLayout, -1, lp);
    }

    /**
     * 关闭子视图的触感反馈并设置长按监听
     *
     * @param child Widget view
     */
    private void prepareWidgetView(View child) {
        child.setHapticFeedbackEnabled(false);
        child.setOnLongClickListener(longClickListener);
    }

    /**
     * A press on a resize handle of the picked-up app widget starts a resize, and later moves
     * change its size. While resizing or while the drag is locked it returns false, so the
     * ScrollView never takes the gesture over. Up calls resetDragState, and cancel also finishes
     * the drag first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                // resizeMode exists on AppWidgetProviderInfo only from API 12.
                if (AppUtils.getSdkVersion() >= 12) {
                    if (dragTarget != null && dragTarget instanceof LauncherAppWidgetHostView) {
                        AppWidgetProviderInfo appWidgetInfo = ((LauncherAppWidgetHostView) dragTarget).getAppWidgetInfo();
                        if (appWidgetInfo != null) {
                            final int resizeMode = appWidgetInfo.resizeMode;
                            if ((resizeMode != 0) && dragController.isFlag1()) {
                                touchDownX = x;
                                touchDownY = y;
                                startWidth = dragWidth;
                                startHeight = dragHeight;
                                // The y value adds getScrollY() because the widget bounds are in
                                // content coordinates while the event is in view coordinates.
                                widgetResizeDir = dragController.hitTestHandle(resizeMode, touchDownX, touchDownY + getScrollY(), dragTarget.getLeft(), dragTarget.getTop(), dragTarget.getRight(), dragTarget.getBottom(), 0);
                                if (widgetResizeDir != 0) {
                                    dragController.setDragging(true);
                                    WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
                                    // Freeing the widget's own cells lets isCellChanged test a
                                    // bigger span over the area it already covers.
                                    widgetLayout.getCellLayout().markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                                } else {
                                    dragController.setDragging(false);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    switch (widgetResizeDir) {
                        case 1:
                            // 拖动上边
                            widgetResizeOffset = y - touchDownY;
                            // Dragging the top edge up gives a negative offset, so the height
                            // grows: startHeight 300 and offset -40 ask for 340 px.
                            applyResize(widgetResizeDir, dragWidth, startHeight - (int) widgetResizeOffset);
                            break;
                        case 2:
                            // 拖动下边
                            widgetResizeOffset = y - touchDownY;
                            applyResize(widgetResizeDir, dragWidth, startHeight + (int) widgetResizeOffset);
                            break;
                        case 3:
                            // 拖动左边
                            widgetResizeOffset = x - touchDownX;
                            // Moving the left edge left gives a negative offset and widens the
                            // widget: startWidth 200 and offset -60 ask for 260 px.
                            applyResize(widgetResizeDir, startWidth - (int) widgetResizeOffset, dragHeight);
                            break;
                        case 4:
                            // 拖动右边
                            widgetResizeOffset = x - touchDownX;
                            applyResize(widgetResizeDir, startWidth + (int) widgetResizeOffset, dragHeight);
                            break;
                    }
                    break;
                } else if (touchActive) {
                    touchActive = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                resetDragState();
                break;
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                resetDragState();
                break;
        }
        // No interception while resizing or locked, which keeps the ScrollView from scrolling
        // under the gesture.
        return isDragLocked() || isDragging() ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first so children and scrolling get the event; trackDragTouch then sees every
        // event, intercepted or not.
        boolean handled = super.dispatchTouchEvent(ev);
        trackDragTouch(ev);
        return handled;
    }

    /**
     * As on the widget pages: the picked-up widget (flag 1) follows the finger while lifted
     * (flag 8) and lands on the cell under it; a press on its delete icon (flag 16) removes it, a
     * press on it lifts it again, a press elsewhere ends the widget drag.
     */
    private void trackDragTouch(MotionEvent ev) {
        // In the list's own coordinates, as its widgets are laid out.
        final int x = (int) ev.getX() - widgetLayout.getLeft();
        // getScrollY() turns the on-screen y into a content position, matching cell coordinates.
        final int y = (int) ev.getY() + getScrollY() - widgetLayout.getTop();
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // The press point is recorded on every down, even with no widget held, because
            // computeTargetCell measures travel from it.
            dragDownX = dragCurX = x;
            dragDownY = dragCurY = y;
        }
        // With no widget held, pick-up mode off, or a resize in progress, the widget does not
        // follow the finger.
        if (dragTarget == null || !dragController.isFlag1() || isDragging()) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
                // Rebuilds the widget's pixel origin from its cell, without gaps or margins, for
                // the hit tests below.
                dragLeft = lp.cellX * cellWidth;
                dragTop = lp.cellY * cellHeight;
                if (isWithinBounds(x, y)) {
                    // The delete icon is tested before the widget body, so a press where both
                    // overlap counts as delete.
                    dragController.addFlags(16);
                } else if (x >= dragLeft && x < dragLeft + dragWidth && y >= dragTop && y < dragTop + dragHeight) {
                    beginDrag();
                } else {
                    workspace.finishWidgetDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a lifted widget follows; each move may change the target cell.
                if (dragController.isFlag8()) {
                    dragCurX = x;
                    dragCurY = y;
                    updateTargetCell();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press that began on the delete icon ends the widget drag on release.
                if (dragController.isFlag16()) {
                    workspace.finishWidgetDrag();
                } else if (dragController.isFlag8()) {
                    finishDrag();
                }
                break;
        }
    }

    /**
     * 取消所有子视图按钮长按
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // The loop covers this ScrollView's direct children, that is widgetLayout.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).cancelLongPress();
        }
    }


    /**
     * Acts only after animateIntoPlace set flag 2; it then unlocks the workspace and clears
     * isReady.
     */
    @Override
    public void endDrag() {
        if (dragController.isFlag2()) {
            dragController.clearFlags(-19);
            workspace.setLockFlag(false);
            isReady = false;
        }

    }

    /**
     * 设置最小高度
     *
     * @param size Minimum, in pixels
     */
    public void setMinHeight(int size) {
        minHeight = size;
    }

    /**
     * 平滑滚动，使指定的子视图可见
     *
     * @param child Child to scroll to
     */
    public void scrollToView(View child) {
        WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
        int scrollY = getScrollY();
        // Distance of the child's top below the visible top; when negative, the child is above and
        // is scrolled to directly.
        int offset = lp.originalCellY - scrollY;
        int delta = minHeight - lp.height;
        // Example: minHeight 800 and child height 300 give delta 500; a top 600 px down scrolls by
        // 100 so the bottom meets the visible edge, while a top 400 px down needs no scroll.
        if (offset > 0) {
            if (offset < delta) {
                offset = 0;
            } else if (delta > 0) {
                offset -= delta;
            }
        }
        if (offset != 0) {
            smoothScrollBy(0, offset);
        }
    }

    @Override
    public void addWidgetToLayout(View child) {
        // Hands the child to widgetLayout.removeWidget.
        widgetLayout.removeWidget(child);
    }

    @Override
    public void addWidget(View child, int cellX, int cellY, int spanX, int spanY, int insertAtFront, boolean insert) {
        // The widget is placed only if its exact cell is free; otherwise nothing is added and
        // LauncherModel.sInitialized is set.
        int[] nearestVacantCell = findCell(cellX, cellY, spanX, spanY);
        if ((nearestVacantCell[0] != cellX) || (nearestVacantCell[1] != cellY)) {
            LauncherModel.sInitialized = true;
            return;
        }
        WidgetContainer.WidgetLayoutParams lp = new WidgetContainer.WidgetLayoutParams(insertAtFront, cellX, cellY, spanX, spanY);
        widgetLayout.addWidget(child, -1, lp);
        prepareWidgetView(child);
        // For an insert, the page indicator is refreshed and SettleRunnable runs 200 ms later with
        // the child.
        if (insert) {
            notifyDragMoved();
            postDelayed(new SettleRunnable(this, child), 200);
        }
    }

    @Override
    public boolean addAppWidget(AppWidgetHostView view, int minWidth, int minHeight, LauncherAppWidgetInfo info) {
        // Converts the provider's minimum size to a span; findFreeSpot then moves xy to a free
        // cell near the stored one and returns the screen value to record, or -1 when nothing
        // fits.
        final int[] span = pixelToCellSpan(minWidth, minHeight);
        int cellX = info.getCellX();
        int cellY = info.getCellY();
        final int[] xy = new int[]{cellX, cellY};
        int insertAtFront = findFreeSpot(xy, span, 0);
        if (insertAtFront == -1) {
            return false;
        }
        WidgetContainer.WidgetLayoutParams lp = new WidgetContainer.WidgetLayoutParams(insertAtFront, xy[0], xy[1], span[0], span[1]);
        widgetLayout.addWidget(view, -1, lp);
        prepareWidgetView(view);
        // The new widget fades in over 2000 ms and ReleaseRunnable runs 200 ms later.
        DragFeedback.fadeIn(view, 2000);
        postDelayed(new ReleaseRunnable(this, view), 200);
        // Switches the workspace to screen -1 if it shows another one.
        if (workspace.getCurrentScreen() != -1) {
            workspace.setCurrentScreen(-1);
        }

        // Writes the final screen, cell and span back so the caller can persist where the widget
        // landed.
        info.setScreen(insertAtFront);
        info.setCellX(lp.cellX);
        info.setCellY(lp.cellY);
        info.setSpanX(lp.spanX);
        info.setSpanY(lp.spanY);
        return true;
    }

    /**
     * Picks up v: if pick-up mode is not on yet, prepares paints, relayouts and sets flag 1.
     * setDragView must run before beginDrag because beginDrag reads the new dragTarget's layout
     * params.
     */
    @Override
    public void finishDrop(View v) {
        if (!dragController.isFlag1() || dragTarget == null) {
            dragController.initPaints();
            requestLayout();
            dragController.addFlags(1);
        }
        setDragView(v);
        beginDrag();
        dragController.vibrate();
    }

    /**
     * Nearest free spot for the box per the cell layout; callers compare it with (x, y) to tell
     * whether that exact cell fits.
     */
    public int[] findCell(int x, int y, int spanX, int spanY) {
        return widgetLayout.getCellLayout().findFreeSpot(x, y, spanX, spanY);
    }

    /**
     * 把空行之下的子视图向上移动，返回移动的子视图数量
     */
    private int shiftWidgets(int yThreshold, int spanThreshold) {
        // Works on rows yThreshold to yThreshold + spanThreshold - 1; trySettle is the only caller
        // and passes 0 and gridBottomMax, so array indices are grid rows.
        int count = 0;
        int widgetCount = widgetLayout.getItemCount();
        // Holds each row's occupancy count first, then the number of empty rows above that row.
        int[] rowShifts = new int[spanThreshold];
        int endY = yThreshold + spanThreshold;
        // 统计每行被占用的次数
        for (int i = 0; i < widgetCount; i++) {
            WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) widgetLayout.getItemAt(i)
                    .getLayoutParams();
            int top = lp.cellY;
            int bottom = lp.cellY + lp.spanY;
            if (top < yThreshold) {
                top = yThreshold;
            }
            if (bottom > endY) {
                bottom = endY;
            }
            if (top < bottom) {
                // Counts one hit for each row the child covers inside the window.
                for (int row = bottom - top - 1; row >= 0; row--) {
                    rowShifts[row + top]++;
                }
            }
        }
        // 换算成每行之上的空行数
        int emptyRows = 0;
        // Example: occupancy [1, 0, 1, 0] becomes [0, 0, 1, 1] with emptyRows 2, so widgets
        // starting at row 2 or row 3 each move up one row.
        for (int row = 0; row < spanThreshold; row++) {
            if (rowShifts[row] == 0) {
                rowShifts[row] = emptyRows;
                emptyRows++;
            } else {
                rowShifts[row] = emptyRows;
            }
        }

        for (int i = 0; i < widgetCount; i++) {
            View child = widgetLayout.getItemAt(i);
            WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child
                    .getLayoutParams();
            // Children starting at yThreshold stay; those below move up by the empty rows above
            // their top, or by all of them when they start past the window.
            if (lp.cellY > yThreshold) {
                int rowOffset = lp.cellY - yThreshold;
                int shiftAmount = (rowOffset >= spanThreshold) ? emptyRows : rowShifts[rowOffset];
                if (shiftAmount != 0) {
                    count++;
                    lp.cellY -= shiftAmount;
                    lp.dirty = true;

                    // Slides the child in from its old position over 200 ms, only when its new row
                    // is below minCellsTall plus the shift, and never for the dragged widget.
                    if ((ScreenLayout.minCellsTall + shiftAmount) > lp.cellY && child != dragTarget) {
                        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, (shiftAmount * (cellHeight + heightGap)), 0.0F);
                        animation.setDuration(200);
                        child.startAnimation(animation);
                    }
                }
            }
        }
        // The count tells trySettle whether occupancy needs rebuilding.
        return count;
    }

    /**
     * Uses the smaller cell side as a square unit and adds one unit before dividing, so the span
     * is floor(size / unit) + 1, capped at the grid size. Example: unit 80 and width 150 give 230
     * / 80 = 2, width 160 gives 3, and width 0 gives 1.
     */
    public int[] pixelToCellSpan(int width, int height) {
        Resources r = getResources();
        int cellWidth = r.getDimensionPixelSize(R.dimen.workspace_cell_width);
        int cellHeight = r.getDimensionPixelSize(R.dimen.workspace_cell_height);
        cellWidth = Math.min(cellWidth, cellHeight);
        width += cellWidth;
        height += cellWidth;
        int spanX = width / cellWidth;
        int spanY = height / cellWidth;
        if (spanX > ScreenLayout.minCellsWide)
            spanX = ScreenLayout.minCellsWide;
        if (spanY > ScreenLayout.minCellsTall)
            spanY = ScreenLayout.minCellsTall;
        return new int[]{
                spanX, spanY
        };
    }

    /**
     * Coalesces refresh requests: when no flags are pending, the flags are set and flushRunnable
     * runs inline; otherwise they are only OR'ed into pendingFlags.
     */
    private void requestRefresh(int flags) {
        if (pendingFlags != 0) {
            pendingFlags |= flags;
        } else {
            pendingFlags |= flags;
            flushRunnable.run();
        }
    }

    /**
     * Returns -1 when the finger is within topThreshold of the visible top, 1 when it is below
     * minHeight - bottomMargin, else 0. Example: density 2 and minHeight 800 give -1 under 48 px
     * and 1 above 752 px.
     */
    public int getScrollZone() {
        int val = dragCurY - getScrollY();
        return val < topThreshold ? -1 : (val > (minHeight - bottomMargin) ? 1 : 0);
    }

    /**
     * When the list scrolls under a still finger, the finger's content position moves by the same
     * amount. Example: anchor 100 and scrollY 300 add 200 to dragCurY; the anchor then becomes 300
     * and the target cell is recomputed.
     */
    private void updateScrollOffset() {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        dragCurX += scrollX - scrollAnchorX;
        dragCurY += scrollY - scrollAnchorY;
        scrollAnchorX = scrollX;
        scrollAnchorY = scrollY;
        updateTargetCell();
    }

    /**
     * Starting a scroll anchors the offset, waits 500 ms before the first step and requests
     * refresh flag 1; reversing syncs the finger position and waits 1000 ms; the same direction
     * again changes nothing; 0 stops through resetScroll.
     */
    public void setScrollDirection(int direction) {
        if (direction != 0) {
            long now = SystemClock.uptimeMillis();
            if (scrollDirection == 0) {
                scrollAnchorX = getScrollX();
                scrollAnchorY = getScrollY();
                scrollHoldUntil = now + 500L;
                requestRefresh(1);
            } else if (scrollDirection != direction) {
                updateScrollOffset();
                scrollHoldUntil = now + 1000L;
            }
            scrollDirection = direction;
        } else {
            resetScroll();
        }
    }

    /**
     * Syncs the finger position first if a scroll was running, so the scroll done so far is not
     * lost.
     */
    private void resetScroll() {
        if (scrollDirection != 0) {
            updateScrollOffset();
        }
        scrollHoldUntil = 0L;
        scrollDirection = 0;
    }

    /**
     * Steps only while a widget is lifted (flag 8) and a direction is set, at most once a second
     * after the hold. The offset is synced before smoothScrollBy, so the scroll just started is
     * picked up at the next sync. Example: minHeight 800 and direction -1 scroll by -400.
     */
    final void autoScrollStep() {
        if (dragController.isFlag8() && scrollDirection != 0) {
            long time = SystemClock.uptimeMillis();
            if (scrollHoldUntil < time) {
                scrollHoldUntil = time + 1000L;
                updateScrollOffset();
                smoothScrollBy(0, scrollDirection * minHeight / 2);
            }
        }
    }


    /**
     * Does nothing while the finger stays in the same cell. Otherwise it recomputes the free cell,
     * cancels any scheduled push, and schedules a new one 800 ms ahead unless the check below
     * rules it out.
     */
    public void updateTargetCell() {
        int[] cell = computeTargetCell();
        if (cell[0] != this.pendingCellX || cell[1] != this.pendingCellY) {
            this.pendingCellX = cell[0];
            this.pendingCellY = cell[1];
            int[] snapCell = computeSnapCell(this.pendingCellX, this.pendingCellY);
            this.homeCellX = snapCell[0];
            this.homeCellY = snapCell[1];
            trySettle(false);
            // Skips when the rows match and either the columns match or auto-scroll runs, or when
            // the cell is left of or above the grid or past its right edge; spanY holds the
            // horizontal span here.
            if (((scrollDirection != 0 || this.pendingCellX == this.homeCellX) && this.pendingCellY == this.homeCellY) || (this.pendingCellX < 0 || this.pendingCellY < 0 || this.pendingCellX + spanY > ScreenLayout.minCellsWide)) {
                return;
            }
            this.scheduleSettle();
        }
    }

    /**
     * Requires dragTarget; rounds finger travel to the nearest cell from the widget's own cell and
     * clamps the box inside the grid. Java division truncates toward zero, so half a cell is added
     * or taken first: cellWidth 80 and +50 px give (50 + 40) / 80 = 1, +30 px give 0, -50 px give
     * -90 / 80 = -1.
     */
    private int[] computeTargetCell() {
        int cellX;
        int cellY;
        int[] result = new int[2];
        WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
        if (dragCurX > dragDownX) {
            cellX = lp.cellX + ((dragCurX - dragDownX + cellWidth / 2) / cellWidth);
        } else {
            cellX = lp.cellX + ((dragCurX - dragDownX - cellWidth / 2) / cellWidth);
        }
        if (dragCurY > dragDownY) {
            cellY = lp.cellY + ((dragCurY - dragDownY + cellHeight / 2) / cellHeight);
        } else {
            cellY = lp.cellY + ((dragCurY - dragDownY - cellHeight / 2) / cellHeight);
        }
        if (cellX + lp.spanX > ScreenLayout.minCellsWide) {
            cellX = ScreenLayout.minCellsWide - lp.spanX;
        }
        if (cellX < 0) {
            cellX = 0;
        }
        if (cellY + lp.spanY > gridBottomMax) {
            cellY = gridBottomMax - lp.spanY;
        }
        if (cellY < 0) {
            cellY = 0;
        }
        result[0] = cellX;
        result[1] = cellY;
        return result;
    }

    /**
     * The free spot findFreeSpot offers near the cell for the dragged widget's span; beginDrag
     * freed the widget's own cells so they count as free.
     */
    private int[] computeSnapCell(int cellX, int cellY) {
        WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
        return widgetLayout.getCellLayout().findFreeSpot(cellX, cellY, lp.spanX, lp.spanY);
    }

    /**
     * Ends a pick-up: a release still on the delete icon posts DragRunnable to the workspace; a
     * lifted widget moves to the free cell near the finger if that differs and is valid, and
     * PostLayoutRunnable runs afterwards. Then flags, scroll and any scheduled push are cleared
     * and empty rows are closed.
     */
    public void finishDrag() {
        if (dragController.isFlag16() && dragTarget != null) {
            if (isWithinBounds(dragCurX, dragCurY)) {
                dragController.getIconPaint().setAlpha(255);
                workspace.post(new DragRunnable(this));
            }
        }
        int[] target;
        if (dragController.isFlag8() && dragTarget != null) {
            target = computeTargetCell();
            int[] snapCell = computeSnapCell(target[0], target[1]);
            WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
            // A negative component means no free spot was found, so the widget keeps its cell.
            if ((snapCell[0] != lp.cellX || snapCell[1] != lp.cellY) && snapCell[0] >= 0 && snapCell[1] >= 0) {
                lp.cellX = snapCell[0];
                lp.cellY = snapCell[1];
                lp.dirty = true;
                dragTarget.requestLayout();
                post(new PostLayoutRunnable(this));
            }
        }
        invalidate();
        endDrag();
        resetScroll();
        // Closes empty rows after the drop; trySettle also cancels a scheduled push.
        trySettle(true);
        dragController.clearFlags(-31);
        // Refresh flag 2 is requested at the end of every finish.
        requestRefresh(2);
    }

    /**
     * Locked while flag 32 or the isFlag9Set condition holds; onInterceptTouchEvent then stops
     * intercepting.
     */
    public final boolean isDragLocked() {
        return dragController.isFlag32() ? true : dragController.isFlag9Set();
    }

    /**
     * Hit test of the delete icon placed at the widget's origin (dragLeft, dragTop), in content
     * coordinates.
     */
    public boolean isWithinBounds(int x, int y) {
        return dragController.hitTestDeleteIcon(x, y, dragLeft, dragTop);
    }

    /**
     * Switches the held widget. The previous one gets its cells marked occupied and becomes
     * visible again; the new one has its size captured, its drag image prepared and is set GONE,
     * which also keeps it out of updateWidgetLayouts and tryMoveAway, as both skip non-visible
     * children. Passing null only releases.
     */
    final void setDragView(View view) {
        if (view != null) {
            dragController.addFlags(4);
        } else {
            dragController.clearFlags(-5);
        }
        // Calling again with the same view only updates flag 4.
        if (view != dragTarget) {
            dragController.recycleBitmaps();
            if (dragTarget != null) {
                WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
                widgetLayout.getCellLayout().markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                dragTarget.setVisibility(View.VISIBLE);
                dragTarget = null;
                spanX = lp.spanX;
                spanY = lp.spanY;
            }
            dragTarget = view;
            if (view != null) {
                dragLeft = view.getLeft();
                dragTop = view.getTop();
                dragWidth = view.getMeasuredWidth();
                dragHeight = view.getMeasuredHeight();
                WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
                dragController.prepareDrag(view, dragWidth, dragHeight, lp.spanX, lp.spanY);
                view.setVisibility(View.GONE);
                if(view instanceof LauncherAppWidgetHostView) {
                    // minResizeWidth and minResizeHeight exist from API 14; before that a 1×1
                    // minimum is used.
                    if (AppUtils.getSdkVersion() >= 12) {
                        AppWidgetProviderInfo appWidgetInfo = ((LauncherAppWidgetHostView) dragTarget).getAppWidgetInfo();
                        if (appWidgetInfo != null) {
                            if (appWidgetInfo.resizeMode != 0) {
                                if (AppUtils.getSdkVersion() >= 14) {
                                    minResizeSize = pixelToCellSpan(appWidgetInfo.minResizeWidth, appWidgetInfo.minResizeHeight);
                                } else {
                                    minResizeSize = new int[]{
                                            1, 1
                                    };
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires dragTarget. Starts the home and finger cells at the widget's current cell and frees
     * its cells so it never collides with itself while moving; setDragView marks them occupied
     * again on release.
     */
    final void beginDrag() {
        dragController.addFlags(8);
        requestRefresh(1);
        WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) dragTarget.getLayoutParams();
        homeCellX = lp.cellX;
        homeCellY = lp.cellY;
        spanY = lp.spanX;
        spanX = lp.spanY;
        pendingCellX = homeCellX;
        pendingCellY = homeCellY;
        widgetLayout.getCellLayout().markFree(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
    }


    /**
     * Each call replaces the previous deadline, so the push happens only after the finger stays in
     * one cell for 800 ms.
     */
    private void scheduleSettle() {
        settleTime = SystemClock.uptimeMillis() + 800;
    }

    /**
     * Once the deadline has passed it tries to push overlapping widgets down at the finger cell;
     * on success the finger cell becomes home and occupancy is rebuilt. A failed push is not
     * retried until the finger changes cell.
     */
    final void settleIfDue() {
        if (settleTime > 0) {
            final long time = SystemClock.uptimeMillis();
            if (settleTime < time) {
                settleTime = 0;
                if (tryMoveAway(pendingCellX, pendingCellY, spanY, spanX)) {
                    homeCellX = pendingCellX;
                    homeCellY = pendingCellY;
                    allowSettle = true;
                    updateWidgetLayouts();
                }
            }
        }
    }

    /**
     * Always cancels a scheduled push; with settle true and allowSettle set, it also closes empty
     * rows over the whole grid and rebuilds occupancy if any widget moved.
     */
    private void trySettle(boolean settle) {
        settleTime = 0L;
        if (settle && allowSettle) {
            if (shiftWidgets(0, gridBottomMax) > 0) {
                updateWidgetLayouts();
            }

        }
    }

    /**
     * Rebuilds occupancy from scratch: clears the whole grid, then marks every visible child, so
     * the hidden dragged widget stays free.
     */
    private void updateWidgetLayouts() {
        widgetLayout.getCellLayout().markFree(0, 0, ScreenLayout.minCellsWide, gridBottomMax);
        int count = widgetLayout.getItemCount();
        for (int i = 0; i < count; i++) {
            View child = widgetLayout.getItemAt(i);
            if (child.getVisibility() == VISIBLE) {
                WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
                widgetLayout.getCellLayout().markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            }
        }
    }

    /**
     * 把与目标区域重叠的子视图及其下方的子视图向下移动
     */
    private boolean tryMoveAway(int cellX, int cellY, int cellSpanX, int cellSpanY) {
        // Finds the overlapping child needing the biggest push: shift is how far its top must move
        // to clear the box's bottom, firstRow its top row. Example: a box at row 2 with span 2 and
        // a child at row 3 give shift 1 and firstRow 3.
        int count = widgetLayout.getItemCount();
        int shift = 0;
        int maxBottom = 0;
        int firstRow = cellY;
        for (int i = 0; i < count; i++) {
            View child = widgetLayout.getItemAt(i);
            if (child.getVisibility() == VISIBLE) {
                WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
                if (maxBottom < lp.cellY + lp.spanY) {
                    maxBottom = lp.cellY + lp.spanY;
                }
                // dx is twice the column distance between the centres of the box and the child;
                // they overlap in columns when its absolute value is below the sum of their spans.
                // Example: box at column 1 span 2, child at column 2 span 1: dx = -1, which is
                // under 3.
                int dx = cellX + cellX + cellSpanX - lp.cellX - lp.cellX - lp.spanX;
                // dy is the same measure for rows.
                int dy = cellY + cellY + cellSpanY - lp.cellY - lp.cellY - lp.spanY;
                if (dx < lp.spanX + cellSpanX && dx + cellSpanX + lp.spanX > 0 && dy < lp.spanY + cellSpanY && dx + cellSpanY + lp.spanY > 0 && shift < cellY + cellSpanY - lp.cellY) {
                    shift = cellY + cellSpanY - lp.cellY;
                    firstRow = lp.cellY;
                }
            }
        }
        boolean moved;
        // Pushes only if the lowest bottom still fits within gridBottomMax after moving; every
        // visible child from firstRow down then moves by shift, and settleIfDue rebuilds
        // occupancy.
        if (shift > 0 && shift + maxBottom <= gridBottomMax) {
            for (int i = 0; i < count; ++i) {
                View child = widgetLayout.getItemAt(i);
                if (child.getVisibility() == VISIBLE) {
                    WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) child.getLayoutParams();
                    if (lp.cellY >= firstRow) {
                        lp.cellY += shift;
                        lp.dirty = true;
                    }
                }
            }
            requestLayout();
            moved = true;
        } else {
            moved = false;
        }
        return moved;
    }

    /**
     * Spreads spare space around the fixed cells: over 40 px of width gives 20 px margins and the
     * rest as gaps between columns, less is split as centring margins. Example: 1080 px with four
     * 240 px columns leaves 120, then 80, so gaps are 26 px. Height works the same with 32 and 12
     * px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpare = widthSize - cellWidth * ScreenLayout.minCellsWide;
        if (widthSpare > 0) {
            if (widthSpare > 40) {
                widthSpare -= 40;
                widthGap = widthSpare / (ScreenLayout.minCellsWide - 1);
                cellLeftMargin = 20;
            } else {
                widthGap = 0;
                cellLeftMargin = widthSpare / 2;
            }
        } else {
            widthGap = 0;
            cellLeftMargin = 0;
        }

        int heightSpare = heightSize - cellHeight * ScreenLayout.minCellsTall;
        if (heightSpare > 0) {
            if (heightSpare > 32) {
                heightSpare -= 32;
                heightGap = heightSpare / (ScreenLayout.minCellsTall - 1);
                cellTopMargin = 12;
            } else {
                heightGap = 0;
                cellTopMargin = heightSpare / 2;
            }
        } else {
            heightGap = 0;
            cellTopMargin = 0;
        }

        // Needs the toolbar measured first; minHeight sets the scroll page size.
        minHeight = heightSize - workspace.getToolbar().getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // widgetLayout is measured again with this view's own specs after super.
        widgetLayout.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets flag 2, which lets endDrag run, locks the workspace and posts ShowRunnable, right away
     * when flag 16 is set and after 100 ms otherwise.
     */
    public void animateIntoPlace(View v) {
        dragController.addFlags(2);
        workspace.setLockFlag(true);
        isReady = true;
        ShowRunnable showRunnable = new ShowRunnable(this, v);
        if (dragController.isFlag16()) {
            post(showRunnable);
        } else {
            postDelayed(showRunnable, 100);
        }
    }

    public int getGridBottomMax() {
        return gridBottomMax;
    }

    public void setGridBottomMax(int gridBottomMax) {
        this.gridBottomMax = gridBottomMax;
    }

    /**
     * Finger position at the last press in content coordinates, the start point for cell travel.
     */
    private int dragDownX;
    private int dragDownY;

    /**
     * Measured size of the held widget, refreshed by applyResize after relayout.
     */
    private int dragWidth;
    private int dragHeight;

    /**
     * Pixel origin of the held widget, used to place the delete icon.
     */
    private int dragLeft;
    private int dragTop;
    /**
     * Widget held for moving or resizing, null when none; it stays hidden while held.
     */
    View dragTarget;


    public View getDragTarget() {
        return dragTarget;
    }

    public void setDragTarget(View dragTarget) {
        this.dragTarget = dragTarget;
    }

    public int getDragLeft() {
        return dragLeft;
    }


    public void setDragLeft(int dragLeft) {
        this.dragLeft = dragLeft;
    }


    public int getDragTop() {
        return dragTop;
    }


    public void setDragTop(int dragTop) {
        this.dragTop = dragTop;
    }


    public void setDragWidth(int dragWidth) {
        this.dragWidth = dragWidth;
    }


    public void setDragHeight(int dragHeight) {
        this.dragHeight = dragHeight;
    }


    public int getDragDownX() {
        return dragDownX;
    }


    public void setDragDownX(int dragDownX) {
        this.dragDownX = dragDownX;
    }


    public int getDragDownY() {
        return dragDownY;
    }


    public void setDragDownY(int dragDownY) {
        this.dragDownY = dragDownY;
    }


    public int getDragCurX() {
        return dragCurX;
    }


    public void setDragCurX(int dragCurX) {
        this.dragCurX = dragCurX;
    }


    public int getDragCurY() {
        return dragCurY;
    }


    public void setDragCurY(int dragCurY) {
        this.dragCurY = dragCurY;
    }


    public Workspace getWorkspace() {
        return workspace;
    }


    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }


    @Override
    public int getCellWidth() {
        return cellWidth;
    }


    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }


    @Override
    public int getCellHeight() {
        return cellHeight;
    }


    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }


    public int getWidthGap() {
        return widthGap;
    }


    public void setWidthGap(int widthGap) {
        this.widthGap = widthGap;
    }


    public int getHeightGap() {
        return heightGap;
    }


    public void setHeightGap(int heightGap) {
        this.heightGap = heightGap;
    }


    public int getMinHeight() {
        return minHeight;
    }


    public int getCellLeftMargin() {
        return cellLeftMargin;
    }


    public void setCellLeftMargin(int cellLeftMargin) {
        this.cellLeftMargin = cellLeftMargin;
    }


    public int getCellTopMargin() {
        return cellTopMargin;
    }


    public void setCellTopMargin(int cellTopMargin) {
        this.cellTopMargin = cellTopMargin;
    }


    @Override
    public ViewGroup getWidgetLayout() {
        return widgetLayout;
    }


    public void setWidgetLayout(WidgetScrollLayout widgetLayout) {
        this.widgetLayout = widgetLayout;
    }


    @Override
    public boolean isVisibleToUser() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Persists children whose params are marked dirty and clears the mark: app widgets get screen,
     * cell and span saved, icons get their cell saved only if it differs from the stored one.
     */
    @Override
    public void saveWidgetInfo() {
        WidgetScrollLayout widgetScrollLayout = (WidgetScrollLayout) getChildAt(0);
        Launcher launcher = workspace.getLauncher();
        final int count = widgetScrollLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = widgetScrollLayout.getChildAt(i);
            if (child instanceof AppWidgetHostView) {
                AppWidgetHostView appWidgetView = (AppWidgetHostView) child;
                WidgetContainer.WidgetLayoutParams lp = (WidgetContainer.WidgetLayoutParams) appWidgetView.getLayoutParams();
                if (lp.dirty) {
                    LauncherAppWidgetInfo tag = (LauncherAppWidgetInfo) appWidgetView.getTag();
                    if (tag == null) {
                        // Without a tag the info is looked up by widget id; when none exists the
                        // view is removed and the method returns, so children after it are not
                        // examined in this call.
                        tag = IconCache.getInstance((LauncherApplication) null).findWidgetInfo(appWidgetView.getAppWidgetId());
                        if (tag == null) {
                            widgetScrollLayout.removeView(appWidgetView);
                            return;
                        }
                        appWidgetView.setTag(tag);
                    }
                    tag.setScreen(lp.screen);
                    tag.setCellX(lp.cellX);
                    tag.setCellY(lp.cellY);
                    tag.setSpanX(lp.spanX);
                    tag.setSpanY(lp.spanY);
                    launcher.saveWidgetItem(tag);
                    lp.dirty = false;
                }
            } else if (child instanceof BubbleTextView) {
                BubbleTextView icon = (BubbleTextView) child;
                WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                if (lp.dirty) {
                    ItemInfo tag = (ItemInfo) icon.getTag();
                    // A dirty icon without a tag also ends the pass.
                    if (tag == null)
                        return;
                    // An icon whose stored cell already matches is only marked clean, without a
                    // save.
                    if (tag.getCellX() != lp.cellX || tag.getCellY() != lp.cellY) {
                        tag.setCellX(lp.cellX);
                        tag.setCellY(lp.cellY);
                        LauncherModel.saveItemPosition(launcher, tag);
                    }
                    lp.dirty = false;
                }
            }
        }
    }

    public void onDragStart() {

    }

    /**
     * Passes 0, this container's page count and 3 to the workspace's folder shadow indicator.
     */
    @Override
    public void notifyDragMoved() {
        if (workspace != null) {
            workspace.folderShadow.setIndicator(0, getPageCount(), 3);
        }
    }

    @Override
    public int getPageCount() {
        // The scroll list reports no pages.
        return 0;
    }

    /**
     * Moves location to a free cell near it and returns -300, the screen value addAppWidget
     * stores, or -1 with location unchanged when no spot is free.
     */
    @Override
    public int findFreeSpot(int[] location, int[] span, int skip) {
        int[] cell = widgetLayout.getCellLayout().findFreeSpot(location[0], location[1], span[0], span[1]);
        if (cell[0] != -1 && cell[1] != -1) {
            location[0] = cell[0];
            location[1] = cell[1];
            return -300;
        }
        return -1;
    }

    public void onPageChanged(int newPage) {
    }

    @Override
    public void setSearchViewVisible(boolean search) {

    }

    @Override
    public void setSlideOutSideContainer(boolean isShow) {
    }


    /**
     * Kept for widgets added later, which get it in prepareWidgetView; the loop sets it on this
     * ScrollView's direct children.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(longClickListener);
        }
    }


    /**
     * Drops cached drawings of icons so the next draw shows current content.
     */
    @Override
    public void refreshCellViews() {
        for (int i = 0; i < widgetLayout.getItemCount(); i++) {
            View v = widgetLayout.getItemAt(i);
            if (v instanceof BubbleTextView) {
                ((BubbleTextView) v).destroyDrawingCache();
                ((BubbleTextView) v).postInvalidate();
            }
        }
        postInvalidate();
    }


    /**
     * Applies color and font scale to every icon; app widgets are left as they are.
     */
    @Override
    public void setTextStyle(int color, float fontsize) {
        for (int i = 0; i < widgetLayout.getItemCount(); i++) {
            View v = widgetLayout.getItemAt(i);
            if (v instanceof BubbleTextView) {
                v.destroyDrawingCache();
                ((BubbleTextView) v).setTextColor(color);
                ((BubbleTextView) v).setFontSizeRate(fontsize);
            }
        }
        postInvalidate();
    }

    public int getSpanY() {
        return spanY;
    }

    @Override
    public boolean isDragging() {
        return dragController.isDragging();
    }

    /**
     * Turns a requested pixel size into a span no smaller than minResizeSize. A changed span is
     * applied only if the new box is free exactly where it would sit; top and left resizes move
     * the origin by the span change so the opposite edge stays put. Example: home row 4 with span
     * 2 growing to 3 at the top gives row 3.
     */
    public boolean applyResize(int ignoredDragDir, int width, int height) {
        if(dragTarget==null || !(dragTarget instanceof LauncherAppWidgetHostView)) {
            return false;
        }
        final int xMax = dragController.computeMaxCells(0, width, cellWidth, widthGap);
        final int yMax = dragController.computeMaxCells(1, height, cellHeight, heightGap);
        // Example: shrinking to 1 column while minResizeSize is {2, 1} keeps spanX 2.
        final int minXMax = (xMax < minResizeSize[0]) ? minResizeSize[0] : xMax;
        final int minYMax = (yMax < minResizeSize[1]) ? minResizeSize[1] : yMax;
        WidgetLayoutParams lp = (WidgetLayoutParams) dragTarget.getLayoutParams();
        if ((lp.spanX != minXMax) || (lp.spanY != minYMax)) {
            switch (widgetResizeDir) {
                case 1:
                    final int newCellY = homeCellY - (minYMax - lp.spanY);
                    if (!isCellChanged(homeCellX, newCellY, minXMax, minYMax)) {
                        resizeWidgetInvalidate = false;
                        oldLeft = dragLeft;
                        oldTop = dragTop;
                        homeCellY = newCellY;
                    } else {
                        return false;
                    }
                    break;
                case 3:
                    final int newCellX = homeCellX - (minXMax - lp.spanX);
                    if (!isCellChanged(newCellX, homeCellY, minXMax, minYMax)) {
                        resizeWidgetInvalidate = false;
                        oldLeft = dragLeft;
                        oldTop = dragTop;
                        homeCellX = newCellX;
                    } else {
                        return false;
                    }
                    break;
                case 4:
                case 2:
                    // Right and bottom resizes keep the origin and only need the bigger box to fit
                    // there.
                    if (!isCellChanged(homeCellX, homeCellY, minXMax, minYMax)) {
                        // Nothing to do
                    } else {
                        return false;
                    }
                    break;
            }
            lp.cellX = homeCellX;
            lp.cellY = homeCellY;
            lp.spanX = minXMax;
            lp.spanY = minYMax;
            lp.dirty = true;
            dragTarget.setLayoutParams(lp);
            dragTarget.requestLayout();
            invalidate();
            return true;
        }

        // When the span did not change but layout has given the widget a new measured size, the
        // drag image is rebuilt at that size.
        if (dragWidth != dragTarget.getMeasuredWidth() || dragHeight != dragTarget.getMeasuredHeight()) {
            resizeWidgetInvalidate = true;
            dragController.recycleBitmaps();
            dragWidth = dragTarget.getMeasuredWidth();
            dragHeight = dragTarget.getMeasuredHeight();
            dragController.prepareDrag(dragTarget, dragWidth, dragHeight, lp.spanX, lp.spanY);
            invalidate();
        }
        return false;
    }

    /**
     * Clears all resize state; onInterceptTouchEvent calls it on every up and cancel.
     */
    public void resetDragState() {
        widgetResizeDir = 0;
        widgetResizeOffset = 0.0f;

        touchDownX = 0.0f;
        touchDownY = 0.0f;

        resizeWidgetInvalidate = true;

        startWidth = 0;
        startHeight = 0;

        oldLeft = 0;
        oldTop = 0;
        dragController.setDragging(false);
    }

    /**
     * True when the box does not fit exactly at (x, y): either no free spot or a different one is
     * found.
     */
    public boolean isCellChanged(int x, int y, int spanX, int spanY) {
        int[] position = widgetLayout.getCellLayout().findFreeSpot(x, y, spanX, spanY);
        boolean cellChanged = true;
        if (position[0] != -1 && position[1] != -1) {
            cellChanged = y != position[1] || x != position[0];
        }
        return cellChanged;
    }

    /**
     * 结束拖动并释放拖动目标
     */
    @Override
    public void restoreDrag() {
        // Only while pick-up mode (flag 1) is on; after finishing the drag, setDragView(null)
        // marks the widget's cells occupied and shows it again, then the flags are cleared and
        // DragFeedback is released.
        if (dragController.isFlag1()) {
            finishDrag();
            endDrag();
            resetScroll();
            trySettle(true);

            setDragView(null);
            dragController.clearFlags(-18);
            requestLayout();
            dragController.release();
        }
    }

    /**
     * Nonzero only between a press on a resize handle and resetDragState.
     */
    public int getWidgetResizeDir() {
        return widgetResizeDir;
    }

    public void setWidgetResizeDir(int widgetResizeDir) {
        this.widgetResizeDir = widgetResizeDir;
    }

    public float getWidgetResizeOffset() {
        return widgetResizeOffset;
    }

    public void setWidgetResizeOffset(float widgetResizeOffset) {
        this.widgetResizeOffset = widgetResizeOffset;
    }

    public boolean getResizeWidgetInvalidate() {
        return resizeWidgetInvalidate;
    }

    public void setResizeWidgetInvalidate(boolean resizeWidgetInvalidate) {
        this.resizeWidgetInvalidate = resizeWidgetInvalidate;
    }

    /**
     * Origin saved by the last top or left resize, 0 after resetDragState.
     */
    public int getOldLeft() {
        return oldLeft;
    }

    public void setOldLeft(int oldLeft) {
        this.oldLeft = oldLeft;
    }

    public int getOldTop() {
        return oldTop;
    }

    public void setOldTop(int oldTop) {
        this.oldTop = oldTop;
    }

}
