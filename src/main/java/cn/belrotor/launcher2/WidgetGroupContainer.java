/*
 * Hosts a horizontally paged set of widget pages under a search bar, and lets the user scroll
 * between pages, place app widgets in free grid cells, and move, resize or delete a picked-up
 * widget. Raw child 0 is the search bar and each page sits at child index + 1, so getPageAt,
 * getPageCount and removePageAt hide that offset. onMeasure derives the cell margins and gaps that
 * drawing, drop and resize math reuse. Paging runs through onInterceptTouchEvent and onTouchEvent,
 * while dispatchTouchEvent hands every event to trackDragTouch for widget dragging. Drag state is
 * shared with the DragFeedback singleton through numbered flags, and moved items stay dirty until
 * saveWidgetInfo writes them.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Scroller;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.IosScrollEffect;
import cn.belrotor.launcher2.util.AppWidgetUtils;

import mobi.espier.launcher6.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WidgetGroupContainer extends ViewGroup implements WidgetContainer {
    /**
     * Rows that do not fit the page height, recomputed on every measure pass and shared
     * statically; 0 when the cells fit.
     */
    public static int extraRows = 0;
    /**
     * Measured search bar height plus 24 px (12 above it at layout, 12 below), the vertical offset
     * at which pages start in workspace mode; static, so all instances see the last measured
     * value.
     */
    public static int searchBarHeight;
    public float density;
    /**
     * Negative because log(0.75) < 0. In computeScroll, exp(dt / SCROLL_DECAY) for a 16 ms frame
     * is exp(log 0.75) = 0.75, so the scroll moves 75% of the remaining distance to currentScrollX
     * in that frame.
     */
    private static final float SCROLL_DECAY = (float) (0.016 / Math.log(0.75));
    private final String TAG = "WidgetGroupContainer";
    private ScrollInterpolator scrollInterpolator;
    private Scroller scroller;
    private int cellTopMargin, cellWidthGap, cellHeightGap;
    private Handler edgeScrollHandler;
    /**
     * True while a new delayed edge-scroll message may be queued; scheduleEdgeScroll clears it
     * when it queues one, so at most one is pending at a time.
     */
    private boolean edgeScrollPending = true;
    private View.OnLongClickListener li;
    private boolean dropPending = false;
    boolean dropEnabled = true;
    /**
     * Resize-handle ids returned by dragController.hitTestHandle; DRAG_NONE means the touch hit no
     * handle and no resize is in progress.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_TOP = 1;
    private static final int DRAG_BOTTOM = 2;
    private static final int DRAG_RIGHT = 4;
    private static final int DRAG_LEFT = 3;
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private int dragState = DRAG_NONE;
    /**
     * Finger travel from dragStartX/dragStartY along the active handle's axis, in page
     * coordinates, with searchBarHeight added back for vertical handles in workspace mode;
     * drawDragFrame receives it.
     */
    private float dragOverflow = 0.0f;
    private float dragStartX;
    private float dragStartY;
    /**
     * Despite the names, these hold the widget's width and height at the start of a resize (set
     * from dragWidth and dragHeight), not a position.
     */
    private int dragStartLeft;
    private int dragStartTop;
    /**
     * Frame position frozen when a top or left resize moves the widget's origin; dispatchDraw uses
     * it while layoutMode is false.
     */
    private int savedDragLeft;
    private int savedDragTop;
    /**
     * Smallest span {x, y} a resize may shrink to, set in setDragView for resizable widgets.
     */
    private int[] minResizeSize;
    private boolean layoutMode = true;
    /**
     * Horizontal scroll limits for a paging drag, set when the drag starts; scrolling beyond them
     * moves at half speed.
     */
    private int maxLeftBound, maxRightBound;
    private int cellLeftMargin = 0;
    private final Rect hitRect = new Rect();
    View dragView;
    private int spanX;
    private int cellWidth, cellHeight;
    /**
     * Per-child caches of page left edges; -1 marks an entry not yet computed. resetPageCaches
     * sizes them to the raw child count, search bar included.
     */
    private int[] pageLeftCache, pageLeftCacheAlt, cachedPageLeftsUnused;
    private int contentWidth, contentHeight;
    private int dragPageIndex = 0;
    private int cellX, cellY;
    /**
     * Cell the lifted widget started from, restored by dropWidget when the last target had no free
     * place.
     */
    private int originalCellX, originalCellY;
    private final int dragFlagA = 0;
    private final int dragFlagB = 0;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity, touchSlop;
    /**
     * touchDownX is the last x seen during a paging drag, lastTouchX the x where that drag began,
     * and overscrollDelta their difference at the first or last page.
     */
    private float touchDownX, touchDownY, lastTouchX, overscrollDelta;

    /**
     * pendingPage is -1 unless a page scroll was started; computeScroll uses it to settle
     * currentPage once the scroller finishes.
     */
    private int currentPage = 0, pendingPage = -1, scrollState = SCROLL_STATE_IDLE;
    /**
     * True from a down event until the first move past touch slop, so the current page's long
     * press is cancelled once per gesture.
     */
    private boolean touchDownFresh = true;
    private int activePointerId = INVALID_POINTER;
    private final static int INVALID_POINTER = -1;
    private int touchStartX;
    private Context appContext;
    DragFeedback dragController;
    /**
     * Target scroll x during a finger drag; computeScroll eases the real scroll x toward it frame
     * by frame.
     */
    private float currentScrollX;

    /**
     * Time, in seconds from System.nanoTime, of the last scroll update, used to compute the
     * per-frame easing factor.
     */
    private float lastFrameTime;

    private final boolean slideInEnabled = true;
    private final boolean slideOutEnabled = true;

    /**
     * When true, pulling past the first or last page drags the workspace behind this container
     * instead of only bouncing.
     */
    private boolean slideOutSideContainer = false;
    private int pageSpacing;
    Workspace mWorkspace;

    private int searchBarHeightPx;
    EditText searchEditText;
    ImageButton searchClearButton;
    private View searchView;

    /**
     * Scroll centre last passed to onScrollPositionChanged, so the scroll effect runs only when
     * the centre moves.
     */
    private int lastDrawnCenter = -1;
    private boolean forceRedraw = false;

    /**
     * Maps page index m to a negative screen id: page 0 is -100 and page 2 is -102. decodePageId
     * inverts it (-102 gives 2) and maps -1 to page 0.
     */
    public static int encodePageId(int m) { return -100 - m; }
    public static int decodePageId(int screen) { return -100 - (screen == -1 ? -100 : screen); }

	private int dragDownX;
    private int dragDownY;
    private int dragLeft;
    private int dragTop;
    private int dragWidth;
    private int dragHeight;
    private int dragCurX;
    private int dragCurY;
    private final float dragScale = 1.0f;
    private final int minPageIndex = 1;
    private final int maxPageIndex = 2;
    /**
     * Bits accumulated by addPendingFlags; postInitRunnable runs when the first bits arrive on an
     * empty set.
     */
    int pendingFlags = 0;
    private final Runnable postInitRunnable = new PostInitRunnable(this);

    public WidgetGroupContainer(Context appContext, Workspace workspace) {
        super(appContext);
        this.appContext = appContext;
        mWorkspace = workspace;
        initLayout();
    }

    /**
     * Order matters: initSearchBar must add the search bar before addWidgetPage so it becomes raw
     * child 0, which getPageAt and getPageCount rely on. Cell sizes come from resources, and the
     * margins and gaps are filled in later by onMeasure.
     */
    private void initLayout(){
        dragController = DragFeedback.getInstance(appContext);
        this.density = getResources().getDisplayMetrics().density;
        setHapticFeedbackEnabled(false);
        scrollInterpolator = new ScrollInterpolator();
        scroller = new Scroller(appContext, scrollInterpolator);
        currentPage = 0;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        final Resources resources = appContext.getResources();
        cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
        cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);

        setAlwaysDrawnWithCacheEnabled(false);
        edgeScrollHandler = new EdgeScrollHandler(this);

        initSearchBar(appContext);
        addWidgetPage();
        setFocusableInTouchMode(true);
        // set widget page slide outside effect
        setSlideOutSideContainer(true);
    }
    /**
     * Shows the soft keyboard for the view or hides it by the view's window token; nothing happens
     * if the input method service is unavailable.
     */
    private void setSoftInputVisible(View view, boolean visible){
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null){
            if(visible){
                inputManager.showSoftInput(view, 0);
            } else {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    /**
     * Returns true whenever the search field holds text: it submits the query and hides the
     * keyboard, and still returns true if submission throws UnsupportedEncodingException before
     * the keyboard is hidden.
     */
    final boolean clearSearchIfNeeded(int visibility) {
        boolean result = false;
        if(searchEditText.getText().toString().length() > 0){
            try{
                SearchView.submitQuery(getContext(), searchEditText);
                setSoftInputVisible(searchEditText, false);
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    /**
     * The bar height is the resource height but never below 22 px, and the text size is half of
     * it, so a 60 px bar gets 30 px text. The bar starts GONE with its clear button invisible;
     * setSearchViewVisible shows it.
     */
    private void initSearchBar(Context context) {
        int searchTextHeight = context.getResources().getDimensionPixelSize(R.dimen.search_eidt_height);
        searchBarHeightPx = searchTextHeight > 22 ? searchTextHeight : 22;

        View searchWidget = LayoutInflater.from(appContext).inflate(R.layout.widget_search_text, this, false);
        searchView = searchWidget;

        searchEditText = (EditText) searchWidget.findViewById(R.id.search_src_text);
        searchEditText.setTag("HotWord");
        searchEditText.setHint(appContext.getResources().getString(R.string.search_web_default));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchBarHeightPx / 2.0f);
        searchEditText.setBackgroundDrawable(null);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchEditText.setOnKeyListener(new SearchKeyListener(this));
        searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));

        searchClearButton = (ImageButton) searchWidget.findViewById(R.id.search_clear_text);
        searchClearButton.setOnClickListener(new SearchClearListener(this));
        searchClearButton.setVisibility(View.INVISIBLE);
        searchView.setVisibility(View.GONE);

        addView(searchWidget);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions must be EXACTLY because the page width doubles as the scroll step per
        // page; any other mode throws IllegalStateException.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int sw = MeasureSpec.getSize(widthMeasureSpec);
        int smode = MeasureSpec.getMode(widthMeasureSpec);
        if (smode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        int sh = MeasureSpec.getSize(heightMeasureSpec);
        smode = MeasureSpec.getMode(heightMeasureSpec);
        if (smode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        // When the width changes, the scroll is moved to currentPage * new width so the current
        // page stays aligned; for example page 2 at 720 px wide scrolls to 1440.
        if (contentWidth != sw) {
            AppWidgetUtils.setScrollX(this, getCurrentPage() * sw);
        }
        contentWidth = sw;
        contentHeight = sh;

        // The bar is measured 28 px narrower than the container to match the 14 px inset onLayout
        // and layoutSearchBar place it at on each side.
        final int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth - 28, MeasureSpec.EXACTLY);
        final int searchHeightSpec = MeasureSpec.makeMeasureSpec(searchBarHeightPx, MeasureSpec.EXACTLY);
        searchView.measure(contentWidthMeasureSpec, searchHeightSpec);
        searchBarHeight = searchView.getMeasuredHeight() + 24;

        // Spare width after the fixed cells: above 40 px it is split into gaps with a 20 px left
        // margin, otherwise it becomes a centring margin. Example: 720 wide, 160 px cells, 4
        // columns: spare 80, gap (80 - 40) / 3 = 13, margin 20.
        int widgetCellWidth = contentWidth - cellWidth * ScreenLayout.minCellsWide;
        if (widgetCellWidth > 0) {
            if (widgetCellWidth > 40) {
                widgetCellWidth = (widgetCellWidth - 40) / (ScreenLayout.minCellsWide - 1);
                cellWidthGap = widgetCellWidth;
                cellLeftMargin = 20;
            } else {
                cellWidthGap = 0;
                cellLeftMargin = widgetCellWidth / 2;
            }
        } else {
            cellWidthGap = 0;
            cellLeftMargin = 0;
        }

        int widgetCellHeight;
        int childHeight;
        // In workspace mode the pages lose the search bar's height. Above 32 px of spare height it
        // is spread as gaps with the first row 12 px below the bar; between 21 and 32 px, all but
        // 20 px pushes the first row down; otherwise rows start right under the bar.
        if (!Launcher.isAppPageMode()) {
            childHeight = contentHeight - searchBarHeight;
            widgetCellHeight = childHeight - cellHeight * ScreenLayout.minCellsTall;
            if ( widgetCellHeight > 0) {
                if (widgetCellHeight > 32) {
                    widgetCellHeight = (widgetCellHeight - 24) / (ScreenLayout.minCellsTall - 1);
                    cellHeightGap = widgetCellHeight;
                    cellTopMargin = searchBarHeight + 12;
                } else {
                    cellHeightGap = 0;
                    if (widgetCellHeight > 20) {
                        cellTopMargin = widgetCellHeight - 20;
                        cellTopMargin += searchBarHeight;
                    } else cellTopMargin = searchBarHeight;
                }
            } else {
                cellHeightGap = 0;
                cellTopMargin = searchBarHeight;
            }
        } else {
            // In app-page mode the pages use the whole height: above 32 px the spare less 32 is
            // spread over the row gaps with a 12 px top margin, otherwise half the spare centres
            // the rows.
            childHeight = contentHeight;
            widgetCellHeight = childHeight - cellHeight * ScreenLayout.minCellsTall;
            if (widgetCellHeight > 0) {
                if (widgetCellHeight > 32) {
                    widgetCellHeight = (widgetCellHeight - 32) / (ScreenLayout.minCellsTall - 1);
                    cellHeightGap = widgetCellHeight;
                    cellTopMargin =  12;
                } else {
                    cellHeightGap = 0;
                    cellTopMargin = widgetCellHeight / 2;
                }
            } else {
                cellHeightGap = 0;
                cellTopMargin = 0;
            }
        }

        // The spare height stays negative only when the cells overflow the page; then extraRows
        // counts whole overflowing rows plus one, e.g. -50 px with 100 px cells gives 0 + 1 = 1.
        if (widgetCellHeight < 0) {
            extraRows = -widgetCellHeight / cellHeight + 1;
        } else {
            extraRows = 0;
        }

        final int widthChildMeasureSpecExact = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        final int heightChildMeasureSpecExact = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        // Only WidgetGroupLayout pages are measured here, full width and childHeight tall; the
        // search bar was measured above.
        final int count = getPageCount();
        for (int i = 0; i < count; ++i) {
            View child = getPageAt(i);
            if (child instanceof WidgetGroupLayout){
                child.measure(widthChildMeasureSpecExact, heightChildMeasureSpecExact);
            }
        }

        setMeasuredDimension(contentWidth, contentHeight);
    }

    /**
     * Acts only while a widget is being dragged. Direction -1 moves one page left and 1 one page
     * right, each only if such a page exists; any other value returns false. A page change re-arms
     * edge scrolling.
     */
    public boolean scrollByPage(int direction) {
        if (dragView == null) return false;

        boolean changed = false;

        if (direction == -1) {
            if (currentPage > 0) {
                scrollToPage(currentPage - 1);
                changed = true;
            }
        } else if (direction == 1) {
            if (currentPage < getPageCount() - 1) {
                scrollToPage(currentPage + 1);
                changed = true;
            }
        } else {
            return changed;
        }

        if (changed) {
            // allow the next edge scroll to be scheduled
            edgeScrollPending = true;
        }

        return changed;
    }

    /**
     * Edge zones are 60 px bands: -1 at the left, 1 at the right, 0 between. With a 720 px width,
     * x = 700 exceeds 660 and yields 1.
     */
    private int getEdgeZone(int x) {
        return (x < 60) ? -1 : (x > contentWidth - 60) ? 1 : 0;
    }

    /**
     * Entering an edge queues message 101 carrying the zone after 550 ms and blocks further
     * queuing; returning to the middle removes the queued message and re-arms. Moves within the
     * same edge do nothing, so the delay is not restarted.
     */
    private void scheduleEdgeScroll(int zone) {
        if (zone != 0 && edgeScrollPending) {
            Message msg = Message.obtain(edgeScrollHandler, 101, zone, 0);
            edgeScrollPending = false;
            edgeScrollHandler.sendMessageDelayed(msg, 550);
        } else if (!edgeScrollPending && zone == 0) {
            edgeScrollHandler.removeMessages(101);
            edgeScrollPending = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The search bar is placed at (14, 12) only outside app-page mode, and pages are then
        // shifted down by searchBarHeight.
        int searchshow = 0;
        if (!Launcher.isAppPageMode()) {
            searchView.layout(14, 12, searchView.getMeasuredWidth() + 14, searchView.getMeasuredHeight() + 12);
            searchshow = searchBarHeight;
        }

        final int count = getPageCount();
        int childLeft = 0;

        // Visible pages are laid side by side from x = 0, each one width to the right of the last,
        // so page i starts at i * width when all pages are visible; hidden pages take no space.
        for (int i = 0; i < count; ++i) {
            View child = getPageAt(i);
            if (child instanceof WidgetGroupLayout){
                if (child.getVisibility() == View.VISIBLE) {
                    final int childWidth = child.getMeasuredWidth();
                    child.layout(childLeft, searchshow, childLeft + childWidth, child.getMeasuredHeight() + searchshow);
                    childLeft += childWidth;
                }
            }
        }
    }

    /**
     * Keeps the bar's current top from its hit rect and moves it to left + 14, so passing the
     * scroll x keeps the bar fixed on screen while the pages scroll under it.
     */
    private void layoutSearchBar(int left, int top) {
        View view = searchView;
        Rect hitRect = this.hitRect;
        view.getHitRect(hitRect);
        final int childWidth = view.getMeasuredWidth();
        final int childHeight = view.getMeasuredHeight();
        int childLeft = 14 + left;
        int childTop = hitRect.top ;
        view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    /**
     * Places the lifted widget's snapshot under the finger: the finger's x within a page, less the
     * touch-down x, plus the widget's original left, clamped so it stays inside the page, then
     * shifted to the current page. Example: dragCurX 400, dragDownX 300, dragLeft 160 gives 260; a
     * 320 px widget may go up to 400; on page 1 of 720 px it is drawn at 980.
     */
    public void drawDeleteLayer(Canvas canvas) {
    	int left = (dragCurX % contentWidth) - dragDownX + dragLeft;
        int top = dragCurY - dragDownY + dragTop;

        // Pixel width of the dragged span including inner gaps, e.g. span 2, 160 px cells, 13 px
        // gap: 333.
        final int dragWidth = spanX * cellWidth + (spanX - 1) * cellWidthGap;

        // A negative finger x leaves a negative remainder, so whole page widths are added until
        // the left edge turns positive.
        if (dragCurX <= 0) {
            do {
                left += contentWidth;
                if (left > 0) {
                    left = (left > contentWidth - dragWidth) ? contentWidth - dragWidth : left;
                    left += currentPage * contentWidth;
                    dragController.drawSnapshot(canvas, left, top);
                    return;
                }
            } while (left <= -dragWidth);
            left = 0;
        } else if (left > 0) {
            left = (left > contentWidth - dragWidth) ? contentWidth - dragWidth : left;
        } else if (left > -dragWidth) {
            left = 0;
        }
        left += currentPage * contentWidth;

        dragController.drawSnapshot(canvas, left, top);
    }

    /**
     * Pixel origin of the target cell in scrolled content coordinates, using the margins and gaps
     * from onMeasure; e.g. cellX 1, 20 px margin, 160 px cell, 13 px gap, page 1 of 720: 20 + 173
     * + 720 = 913.
     */
    public void drawDragLayer(Canvas canvas) {
        int left = cellLeftMargin + (cellX * (cellWidth + cellWidthGap)) + (currentPage * contentWidth);
        int top = cellTopMargin  + (cellY * (cellHeight + cellHeightGap));

        dragController.drawDeleteOverlay(canvas, left, top);
    }

    /**
     * Forwards the given pointer's position to the workspace as a wallpaper tap.
     */
    private void dispatchTouchToWorkspace(MotionEvent event, int pointerId) {
        int newPointerIndex = event.findPointerIndex(pointerId);
        float x = event.getX(newPointerIndex);
        float y = event.getY(newPointerIndex);
        mWorkspace.sendWallpaperTap((int) x, (int) y);
    }

    /**
     * Cancels the pending long press on each page as well as on this container.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();  
        final int count = getPageCount();  
        for (int i = 0; i < count; ++i) {  
            getPageAt(i).cancelLongPress();  
        }  
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Returns true only when there is room for another page (fewer than 8) and the last page holds
     * at least one child; finishDrop then appends an empty page to drag into.
     */
    private boolean isLastPageOccupied() {
        int pageCount = getPageCount();
        if (pageCount >= 8) return false;
        if (((WidgetGroupLayout) getPageAt(pageCount - 1)).getChildCount() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Pages are capped at 8. A new page inherits the stored long-click listener and, since it is
     * appended after the existing pages, its index equals the old page count.
     */
    public boolean addWidgetPage() {
        int pageCount = getPageCount();
        if (pageCount < 8){
            WidgetGroupLayout group = new WidgetGroupLayout(getContext(), this);
            group.setOnLongClickListener(li);
            group.setIndex(pageCount);
            addView(group, 1, 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty pages come back in descending index order, so removing them in that order keeps the
     * remaining indices valid. The current page is adjusted before removal, page 0 survives when
     * every page is empty, and pages are re-indexed from the lowest removed index.
     */
    private void removeEmptyPages() {
        final List<Integer> emptyPages = findEmptyPages();
        if (emptyPages == null || emptyPages.size() == 0) {
            notifyDragMoved();
            return;
        }

        final boolean deletedPages = emptyPages.size() == getPageCount();
        adjustCurrentPage(emptyPages);
        for (int i : emptyPages) {
            if (deletedPages && i == 0) continue;
            removePageAt(i);
        }
        refreshPageIndices(emptyPages.get(emptyPages.size() - 1));
        notifyDragMoved();
    }
    /**
     * Scans from the last page to the first, so the list is in descending order. Outside app-page
     * mode, when all pages are empty the last entry (page 0) is dropped so one page is kept.
     */
    private List findEmptyPages() {
        final List<Integer> emptyPages = new ArrayList<Integer>(8);
        for (int i = getPageCount() - 1; i > -1; --i) {
            if (((WidgetGroupLayout) getPageAt(i)).getChildCount() == 0) {
                emptyPages.add(Integer.valueOf(i));
            }
        }
        if ((!Launcher.isAppPageMode()) && (emptyPages.size() == getPageCount())) emptyPages.remove(emptyPages.size() - 1);
        return emptyPages;
    }

    /**
     * With every page empty the workspace moves to its next screen. Otherwise each empty page at
     * or left of the current page shifts it one left: current 3 with empty pages {4, 2, 1} lands
     * on page 1, never below 0.
     */
    private void adjustCurrentPage(List emptyPages) {
        if (emptyPages == null || emptyPages.size() == 0) return;

        if (emptyPages.size() == getPageCount()) {
            mWorkspace.setCurrentScreen(mWorkspace.getCurrentScreen() + 1);
        } else {
            int i = 0;
            for (Integer page : (List<Integer>) emptyPages) {
                i = (page.intValue() > currentPage) ? i : i + 1;
            }

            i = currentPage - i;
            scrollToPage((i >= 0) ? i : 0);
        }
    }

    /**
     * After removals the pages from start on get their new index, and every child gets the
     * matching screen id and is marked dirty so saveWidgetInfo stores the new position.
     */
    private void refreshPageIndices(int start) {
        final int pageCount = getPageCount();
        for (int i = start; i < pageCount; i++) {
            WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(i);
            group.setIndex(i);
            int count = group.getChildCount();
            int screen = encodePageId(i);
            for (int m = 0; m < count; m++) {
                View child = group.getChildAt(m);
                WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                lp.screen = screen;
                lp.dirty = true;
            }
        }
    }

    /**
     * Page indices are offset by one because raw child 0 is the search bar.
     */
    public void removePageAt(int index) {
        removeViewAt(index + 1);
    }
    public View getPageAt(int index) {
        return getChildAt(index + 1);
    }
    public int getPageCount() {
        return getChildCount() - 1;
    }

    /**
     * Invalidates this container and the workspace from any thread, since the workspace draws the
     * area behind the pages.
     */
    private void invalidateAll() {
        postInvalidate();
        mWorkspace.postInvalidate();
    }

    /**
     * Pulled far enough (flag true), the workspace moves to its previous screen with its scroll
     * offset by the pull; otherwise it snaps back to its current screen. Either way the wallpaper
     * offset resets and this container settles on page 0. A real pull is ignored while a widget is
     * picked up.
     */
    private void handleLeftOverscroll(boolean flag, int scrollX) {
        if (flag && dragController.isFlag1()) return;
        mWorkspace.setWallpaperOffset(0.0f);
        if (flag) {
            mWorkspace.setScrollPosition(-getWidth() + scrollX);
            mWorkspace.setCurrentScreen(mWorkspace.getCurrentScreen() - 1);
        }
        mWorkspace.scrollToPage(mWorkspace.getCurrentScreen());
        startPageScroll(0, 0, false);
    }

    /**
     * Mirror of handleLeftOverscroll for the last page: a real pull moves the workspace to its
     * next screen, and this container settles on its last page.
     */
    private void handleRightOverscroll(boolean flag, int scrollX) {
        if (flag && dragController.isFlag1()) return;
        mWorkspace.setWallpaperOffset(0.0f);
        if (flag) {
            mWorkspace.setScrollPosition( -getWidth() + scrollX);
            mWorkspace.setCurrentScreen(mWorkspace.getCurrentScreen() + 1);
        }
        mWorkspace.scrollToPage(mWorkspace.getCurrentScreen());
        startPageScroll(getPageCount() - 1, 0, false);
    }

    @Override
    public void restoreDrag() {
        if (dragController.isFlag1()) {
            dropWidget();
            endDrag();
            setDragView(null);
            dragController.clearFlags(-18);
            removeEmptyPages();
            requestLayout();
            dragController.release();
        }
    }

    /**
     * A press on the delete icon that is released over it posts the removal animation. A lifted
     * widget either returns to its original page and cell when the target was blocked
     * (dropPending), or moves to the current page at the resolved cell; both mark the layout dirty
     * for saving.
     */
    public void dropWidget() {
        final View view;
        WidgetLayoutParams lp;

        if (dragController.isFlag16() && dragView != null && isOverDeleteIcon(dragCurX, dragCurY)) {
        	dragController.getIconPaint().setAlpha(255);
            mWorkspace.post(new DropAnimationRunnable(this));
        }

        if (dragController.isFlag8() && dragView != null) {
            view = dragView;
            lp = (WidgetLayoutParams) view.getLayoutParams();
            if (dropPending) {
                lp.screen = encodePageId(dragPageIndex);
                lp.cellX = originalCellX;
                lp.cellY = originalCellY;
                lp.dirty = true;
                scrollToPage(dragPageIndex);
            } else {
                detachFromPage(view, dragPageIndex);
                dragPageIndex = currentPage;
                lp.screen = encodePageId(dragPageIndex);
                lp.cellX = cellX;
                lp.cellY = cellY;
                lp.dirty = true;
                WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(currentPage);
                group.addWidget(view, -1, lp);
            }
            view.requestLayout();
        }
        invalidate();
        dropPending = false;
        // The pending edge-scroll message is removed so a page change cannot fire after the drop.
        edgeScrollHandler.removeMessages(101);
        endDrag();
        dragController.clearFlags(-31);
        addPendingFlags(2);
    }

    /**
     * Drag y is stored in page coordinates, so in workspace mode the search bar height is added
     * back before hit-testing the icon.
     */
    public boolean isOverDeleteIcon(int x, int y) {
        y = Launcher.isAppPageMode() ? y : y + searchBarHeight;
        return dragController.hitTestDeleteIcon(x, y, dragLeft, dragTop);
    }

    /**
     * Rounds the finger's travel to whole cells, half away from zero. Example with 160 px cells:
     * moving from x 300 to 400 adds (100 + 80) / 160 = 1 column; to 250 adds (-50 - 80) / 160 = 0;
     * to 150 adds -1. The result is clamped so the whole span stays inside the grid.
     */
    public int[] computeDropCell() {
        WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
        int newCellX;
        int newCellY;
        // Java's remainder keeps the sign, so a negative x is wrapped back into 0..contentWidth.
        int pos = dragCurX % contentWidth;
        if (pos < 0) {
            pos += contentWidth;
        }
        if (pos > dragDownX) {
            newCellX = lp.cellX + ((pos - dragDownX) + (cellWidth / 2)) / cellWidth;
        } else {
            newCellX = lp.cellX + ((pos - dragDownX) - (cellWidth / 2)) / cellWidth;
        }
        if (dragCurY > dragDownY) {
            newCellY = lp.cellY + ((dragCurY - dragDownY) + (cellHeight / 2)) / cellHeight;
        } else {
            newCellY = lp.cellY + ((dragCurY - dragDownY) - (cellHeight / 2)) / cellHeight;
        }
        if (newCellX + lp.spanX > ScreenLayout.minCellsWide) {
            newCellX = ScreenLayout.minCellsWide - lp.spanX;
        }
        if (newCellX < 0) {
            newCellX = 0;
        }
        if (newCellY + lp.spanY > ScreenLayout.minCellsTall) {
            newCellY = ScreenLayout.minCellsTall - lp.spanY;
        }
        if (newCellY < 0) {
            newCellY = 0;
        }
        final int[] cell = {newCellX, newCellY};
        return cell;
    }

    @Override
    public boolean addAppWidget(AppWidgetHostView hostView, int minWidth, int minHeight, LauncherAppWidgetInfo widgetInfo) {
        // The search starts at page 0 when the workspace's current screen is not -1, else at the
        // current page; findFreeSpot may append a page. A false return means no page exists or
        // none could be added.
        final int[] span = computeSpanForSize(minWidth, minHeight);
        final int[] cell = new int[] {-1, -1};
        final int pageIndex;
        if (mWorkspace.getCurrentScreen() != -1) {
            pageIndex = findFreeSpot(cell, span, 0);
        } else {
            pageIndex = findFreeSpot(cell, span, currentPage);
        }
        if (pageIndex == -1) {
            return false;
        }
        int screen = encodePageId(pageIndex);

        final WidgetLayoutParams lp = new WidgetLayoutParams(screen, cell[0], cell[1], span[0], span[1]);
        WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(pageIndex);
        if (group == null) {
            return false;
        }
        group.addWidget(hostView, -1, lp);
        applyDragCallbacks(hostView);
        // After adding, the widget fades in over 2000 ms and the launcher either switches page
        // mode or moves the workspace to screen -1, then this container scrolls to the widget's
        // page.
        DragFeedback.fadeIn(hostView, 2000);
            if (Launcher.layoutMode == 1) {
                mWorkspace.getLauncher().setPageMode(1,
                        Launcher.defaultPageMode);
            } else if (mWorkspace.getCurrentScreen() != -1) {
                mWorkspace.setCurrentScreen(-1);
            }

        if (pageIndex != currentPage) {
            scrollToPage(pageIndex);
        }

        // The caller's info object receives the final screen id, cell and span.
        widgetInfo.setScreen(screen);
        widgetInfo.setCellX(lp.cellX);
        widgetInfo.setCellY(lp.cellY);
        widgetInfo.setSpanX(lp.spanX);
        widgetInfo.setSpanY(lp.spanY);
        return true;
    }

    @Override
    public int findFreeSpot(final int[] out, final int[] span, final int startPage) {
        int cell[] = null;
        int page = -1;
        int pageCount = getPageCount();
        for (int i = startPage; i < pageCount; i++) {
            WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(i);
            cell = group.findFreeSpot(0, 0, span[0], span[1]);
            if (cell[0] >= 0 && cell[1] >= 0) {
                page = i;
                break;
            }
        }

        if (page == -1) {
            for (int i = 0; i < startPage; i++) {
                WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(i);
                cell = group.findFreeSpot(0, 0, span[0], span[1]);
                if (cell[0] >= 0 && cell[1] >= 0) {
                    page = i;
                    break;
                }
            }

            if (page == -1) {
                int newPageIndex = getPageCount();
                if (addWidgetPage()) {
                    cell = out;
                    cell[0] = 0;
                    cell[1] = 0;
                    return newPageIndex;
                }
            }
        }

        if (page == -1) {
            return -1;
        }

        out[0] = cell[0];
        out[1] = cell[1];

        return page;
    }

    @Override
    public void addWidget(View view, int cellX, int cellY, int spanX, int spanY, int screen, boolean animateIcon) {
        // Returns at once unless DragFeedback.isInvalidIndex accepts the screen id.
        if (!DragFeedback.isInvalidIndex(screen)) return;
        final int pageIndex = decodePageId(screen);

        WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(pageIndex);
        if (group != null) {
            // The requested cell must be free exactly where asked; if the page's free-spot search
            // lands elsewhere, the widget is not added and LauncherModel.sInitialized is set.
            int[] freeCell = group.findFreeSpot(cellX, cellY, spanX, spanY);
            if (freeCell[0] != cellX || freeCell[1] != cellY) {
                LauncherModel.sInitialized = true;
                return;
            }
        }

        final WidgetLayoutParams lp = new WidgetLayoutParams(screen, cellX, cellY, spanX, spanY);
        // Pages are appended until the target index exists; when the 8-page cap stops
        // addWidgetPage the loop ends without adding the view, but the drag callbacks are still
        // applied.
        do {
            if (pageIndex < getPageCount()) {
                group = (WidgetGroupLayout) getPageAt(pageIndex);
                if (group == null) return;
                group.addWidget(view, -1, lp);
                break;
            }
        } while(addWidgetPage());

        if (animateIcon) {
            notifyDragMoved();
        }

        applyDragCallbacks(view);
    }

    @Override
    public void addWidgetToLayout(View v) {
        WidgetGroupLayout group = (WidgetGroupLayout) v.getParent();
        group.removeWidget(v);
    }

    /**
     * Detaches rather than removes the view from the given page, so dropWidget can re-add the same
     * view to another page.
     */
    public void detachFromPage(View v, int index) {
        WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(index);
        group.detachWidget(v);
    }

    /**
     * Uses the smaller cell side for both axes and yields floor(size / cell) + 1: a 250 px minimum
     * with 160 px cells needs (250 + 160) / 160 = 2 cells. Spans are clamped to the grid and to at
     * least 1.
     */
    public int[] computeSpanForSize(int minWidth, int minHeight) {
        final Resources res = getResources();
        final int celWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
        final int celHeight = res.getDimensionPixelSize(R.dimen.workspace_cell_height);
        final int cell = Math.min(celWidth, celHeight);
        int spanX = (minWidth + cell) / cell;
        int spanY = (minHeight + cell) / cell;
        if (spanX > ScreenLayout.minCellsWide) spanX = ScreenLayout.minCellsWide;
        if (spanY > ScreenLayout.minCellsTall) spanY = ScreenLayout.minCellsTall;
        spanX = spanX <= 0 ? 1 : spanX;
        spanY = spanY <= 0 ? 1 : spanY;
        final int[] span = {spanX, spanY};
        return span;
    }

    /**
     * The listener is kept so pages created later by addWidgetPage receive it too.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener li) {
        this.li = li;
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            getPageAt(i).setOnLongClickListener(li);
        }
    }

    /**
     * Widgets respond to long press through the shared listener and give no haptic feedback.
     */
    private void applyDragCallbacks(View v) {
        v.setHapticFeedbackEnabled(false);
        v.setOnLongClickListener(li);
    }

    /**
     * Writes every dirty child's cell, span and screen to its item info. Host views without a tag
     * are looked up by widget id; if that fails the view is removed from its page and the method
     * returns. Text items are saved only when their position changed, but their dirty mark is
     * cleared either way.
     */
    @Override
    public void saveWidgetInfo() {
        final int pageCount = getPageCount();
        final Launcher launcher = mWorkspace.getLauncher();
        for (int i = 0; i < pageCount; i++) {
            WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(i);
            final int childCount = group.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View child = group.getChildAt(j);
                if (child instanceof AppWidgetHostView) {
                    AppWidgetHostView v = (AppWidgetHostView) child;
                    WidgetLayoutParams lp = (WidgetLayoutParams) v.getLayoutParams();
                    if (lp.dirty) {
                        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) v.getTag();
                        if (info == null) {
                            info = IconCache.getInstance((LauncherApplication) null)
                                    .findWidgetInfo(v.getAppWidgetId());
                            if (info == null) {
                                group.removeView(v);
                                return;
                            }
                            v.setTag(info);
                        }
                        info.setScreen(lp.screen);
                        info.setCellX(lp.cellX);
                        info.setCellY(lp.cellY);
                        info.setSpanX(lp.spanX);
                        info.setSpanY(lp.spanY);
                        launcher.saveWidgetItem(info);
                        lp.dirty = false;
                    }
                } else if (child instanceof BubbleTextView) {
                    BubbleTextView btv = (BubbleTextView) child;
                    WidgetLayoutParams lp = (WidgetLayoutParams) child.getLayoutParams();
                    if (lp.dirty) {
                        ItemInfo info = (ItemInfo) btv.getTag();
                        if (info == null) return;

                        if ((info.getCellX() != lp.cellX)
                                || (info.getCellY() != lp.cellY)
                                || (info.getScreen() != lp.screen)) {
                            info.setCellX(lp.cellX);
                            info.setCellY(lp.cellY);
                            info.setScreen(lp.screen);

                            LauncherModel.saveItemPosition(launcher, info);
                        }

                        lp.dirty = false;
                    }
                }
            }
        }
    }

    /**
     * The first pick-up enters widget drag mode (flag 1) and relayouts; each call then makes v the
     * drag view and lifts it. When the last page is occupied an empty page is appended so the
     * widget can be moved there.
     */
    @Override
    public void finishDrop(View v) {
        if (!dragController.isFlag1() || getDragView() == null) {
            dragController.initPaints();
            requestLayout();
            dragController.addFlags(1);
        }

        setDragView(v);
        captureDragState();
        if (isLastPageOccupied()) {
            addWidgetPage();
            notifyDragMoved();
        }
        dragController.vibrate();
    }

    /**
     * Lifts the drag view (flag 8), remembering its page and cell for a possible return, and frees
     * its cells so a move to an overlapping spot is not blocked by itself.
     */
    final void captureDragState() {
        dragController.addFlags(8);
        addPendingFlags(1);
        dragPageIndex = currentPage;

        WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
        cellX = lp.cellX;
        cellY = lp.cellY;
        spanX = lp.spanX;
        originalCellX = cellX;
        originalCellY = cellY;
        final WidgetGroupLayout group = (WidgetGroupLayout) dragView.getParent();
        // The lifted widget's cells are free while it moves, as in the widget list (beginDrag).
        group.getCellLayout().markFree(lp.cellX, lp.cellY,
                lp.spanX, lp.spanY);
    }

    /**
     * postInitRunnable runs directly, not posted, and only when flags arrive on an empty set;
     * later calls only merge bits in.
     */
    public void addPendingFlags(int flags) {
        if (pendingFlags == 0) {
            pendingFlags |= flags;
            postInitRunnable.run();
        } else {
            pendingFlags |= flags;
        }
    }
    /**
     * Only when the drop phase (flag 2) is active: clears the flags, unlocks the workspace and
     * disables dropping.
     */
    @Override
    public void endDrag() {
        if (dragController.isFlag2()) {
            dragController.clearFlags(-19);
            mWorkspace.setLockFlag(false);
            dropEnabled = false;
        }

    }

    /**
     * Starts the drop phase and locks the workspace; the pending add runs on the next message loop
     * pass when the delete icon was pressed (flag 16), otherwise after 100 ms.
     */
    public void startDropAnimation(View v) {
        dragController.addFlags(2);
        mWorkspace.setLockFlag(true);
        dropEnabled = true;
        PendingAddRunnable pendingAdd = new PendingAddRunnable(this, v);
        if (dragController.isFlag16()) {
            post(pendingAdd);
        } else {
            postDelayed(pendingAdd, 100);
        }
    }

    /**
     * Flag 4 mirrors whether a drag view exists, and is updated even when v is already the drag
     * view. Switching views re-occupies the old view's cells and shows it again; the new view is
     * snapshotted and hidden while the snapshot is drawn in its place.
     */
    private void setDragView(View v) {
        if (v != null) {
            dragController.addFlags(4);
        } else {
            dragController.clearFlags(-5);
        }

        if (v == dragView) return;

        dragController.recycleBitmaps();
        if (dragView != null) {
            WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
            WidgetGroupLayout group = (WidgetGroupLayout) dragView.getParent();
            // The previous drag view takes its cells again, and the view is shown again before
            // switching.
            group.getCellLayout().markOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            dragView.setVisibility(View.VISIBLE);

            dragView = null;
        }
        dragView = v;

        if (v != null) {
            dragWidth = v.getMeasuredWidth();
            dragHeight = v.getMeasuredHeight();
            dragLeft = v.getLeft();
            // The page's top is added so dragTop is in container coordinates, including the search
            // bar offset.
            dragTop = v.getTop() + ((View) v.getParent()).getTop();
            WidgetLayoutParams lp = (WidgetLayoutParams) v.getLayoutParams();
            dragController.prepareDrag(v, dragWidth, dragHeight, lp.spanX, lp.spanY);
            v.setVisibility(View.GONE);

            // Resizable widgets get a minimum span: from the provider's minimum resize size on API
            // 14 and above, else 1 x 1.
            if (v instanceof LauncherAppWidgetHostView && AppUtils.getSdkVersion() >= 12) {
                LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) dragView;
                AppWidgetProviderInfo pInfo = hostView.getAppWidgetInfo();
                if (pInfo != null) {
                    if (pInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                        if (AppUtils.getSdkVersion() >= 14) {
                            minResizeSize = computeSpanForSize(pInfo.minResizeWidth, pInfo.minResizeHeight);
                        } else {
                            minResizeSize = new int[]{1, 1};
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs only when the cell or page changed. The page resolves the requested cell: -1 marks the
     * drop as pending (the widget returns home on release), otherwise the resolved cell, which may
     * differ from the requested one, becomes the target.
     */
    public void updateDragCell() {
        final int[] curCell = computeDropCell();

        if (curCell[0] != cellX || curCell[1] != cellY || currentPage != dragPageIndex) {
            cellX = curCell[0];
            cellY = curCell[1];
            final WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(currentPage);
            final int[] out = group.resolveCell(cellX, cellY);
            if (out[0] == -1 || out[1] == -1) {
                dropPending = true;
            } else {
                if (cellX == out[0] && cellY == out[1]) {
                    dropPending = false;
                } else {
                    cellX = out[0];
                    cellY = out[1];
                    dropPending = false;
                }
            }
        }
    }

    /**
     * Blocked unless the current page's free-spot search returns exactly (x, y); a spot found
     * anywhere else counts as blocked.
     */
    public boolean isDropBlocked(int x, int y, int spanX, int spanY) {
        WidgetGroupLayout group = (WidgetGroupLayout) getPageAt(currentPage);
        int[] pos = group.findFreeSpot(x, y, spanX, spanY);
        if (pos[0] == -1 || pos[1] == -1) {
            return true;
        }
        if (x != pos[0] || y != pos[1]) return true;

        return false;
    }

    @Override
    public int getCellWidth() {
        return cellWidth;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    public View getDragView() {
        return dragView;
    }

    public void setDragLeft(int dragLeft) {
        this.dragLeft = dragLeft;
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

    public void setDragDownX(int dragDownX) {
        this.dragDownX = dragDownX;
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

    @Override
    public void notifyDragMoved() {
        if (mWorkspace != null){
            if ((!Launcher.isAppPageMode()) && (!Launcher.isTabletLayout())) {
                mWorkspace.folderShadow.setIndicator(currentPage , getPageCount() , 2);
            } else {
                mWorkspace.folderShadow.setIndicator(currentPage , getPageCount() , 1);
            }
        }
    }

    public int getCurrentPage(){
        return currentPage;
    }


    /**
     * With a single page there is nowhere to scroll, so nothing happens.
     */
    public void scrollToLastPage() {
        int pageCount = getPageCount();
        if (pageCount > 1) {
            scrollToPage(pageCount - 1);
        }

    }
    @Override
    public void setSearchViewVisible(boolean visible){
        if((searchView.getVisibility() == View.VISIBLE) != visible){
            if(visible) searchView.setVisibility(View.VISIBLE);
            else searchView.setVisibility(View.GONE);
        }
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

    public int getHeightGap() {
        return cellHeightGap;
    }

    public void setHeightGap(int heightGap) {
        this.cellHeightGap = heightGap;
    }

    public int getWidthGap() {
        return cellWidthGap;
    }

    public void setWidthGap(int widthGap) {
        this.cellWidthGap = widthGap;
    }

    /**
     * The 3D scroll effect applies on API 14 and above with the widget page enabled, off tablet
     * layouts, and not while a widget is picked up.
     */
    public void onScrollPositionChanged(int i){
        invalidate();
        if (AppUtils.getSdkVersion() >= 14 && (Launcher.isWidgetPageEnabled() && (!Launcher.isTabletLayout()))
                && (!dragController.isFlag1())) {
            IosScrollEffect.apply(this, i);
        }
    }

    public void scrollToPage(int page) {
        startPageScroll(page, 0, false);
    }
    public void scrollToPageAnimated(int page , int velocity) {
        startPageScroll(page, velocity, true);
    }
    /**
     * The target is clamped to an existing page and pendingPage is set so computeScroll settles
     * currentPage afterwards. Duration is 400 ms per page width of travel, clamped to 200..800:
     * one page takes 400 ms, half a page 200 ms, three pages 800 ms. Animated calls pass the fling
     * velocity to the interpolator.
     */
    private void startPageScroll(int page, int velocity, boolean isSlow) {
        //clamp target page
        page = Math.max(0, Math.min(page, getPageCount() - 1));

        pendingPage = page;
        final int width = getWidth();
        final int current = getScrollX();
        final float delta = (page * width) - current;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        if (isSlow) {
        	scrollInterpolator.setVelocity(velocity);
        } else {
        	scrollInterpolator.reset();
        }
        int duration = (int) (Math.abs(delta / width) * 400.0f);
        if (duration < 200) {
            duration = 200;
        } else if (duration > 800) {
            duration = 800;
        }
        awakenScrollBars(duration);
        scroller.startScroll(current, 0, (int) delta, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Three states: the scroller is running and drives scroll x; it just finished and
        // currentPage is settled; or the finger is dragging and scroll x eases toward
        // currentScrollX.
        if (scroller.computeScrollOffset()) {
            currentScrollX = scroller.getCurrX();
            AppWidgetUtils.setScrollX(this, (int) currentScrollX);
            lastFrameTime = System.nanoTime() / 1E9f;
            AppWidgetUtils.setScrollY(this, scroller.getCurrY());
	    	invalidateAll();     			
        } else if (pendingPage != -1) {
            // The settled page is the scroll x in whole widths, e.g. 1440 / 720 = page 2, clamped
            // to existing pages.
            pendingPage = getScrollX() / getWidth();
            currentPage = Math.max(0, Math.min(pendingPage, getPageCount() - 1));
    	    if (mWorkspace.getCurrentScreen() == -1 && getVisibility() == View.VISIBLE) {
    	        notifyDragMoved();
    	    }
    	    pendingPage = -1;
        } else if (scrollState == SCROLL_STATE_DRAGGING) {
            final float now = System.nanoTime() / 1E9f;
            // The factor approaches 1 for tiny frame gaps and shrinks as frames get longer;
            // redraws continue only while more than 1 px remains.
            final float e = (float) Math.exp((now - lastFrameTime) / SCROLL_DECAY);
            final int scrollX = getScrollX();
            final float range = currentScrollX - scrollX;
            AppWidgetUtils.setScrollX(this ,(int) (scrollX + e * range));
            lastFrameTime = now;
            if (range > 1.0f || range < -1.0f) {
                invalidateAll();
            }
        }

        // Repositions the search bar at the current scroll x each frame so it stays fixed on
        // screen.
        if (Launcher.isWidgetPageEnabled()) {
            layoutSearchBar(getScrollX(), 0);
        }
    }

    public void setPageSpacing(int spacing) {
        this.pageSpacing = spacing;
        resetPageCaches();
    }
    /**
     * Arrays match the raw child count, search bar included, with -1 marking empty entries, so
     * changing the page spacing forces every left edge to be recomputed.
     */
    private void resetPageCaches() {
        int childCount = getChildCount();
        if (childCount == 0) {
            pageLeftCache = null;
            pageLeftCacheAlt = null;
            cachedPageLeftsUnused = null;
        } else {
            pageLeftCache = new int[childCount];
            pageLeftCacheAlt = new int[childCount];
            cachedPageLeftsUnused = new int[childCount];
            for (int i = 0; i < childCount; i++) {
                pageLeftCache[i] = -1;
                pageLeftCacheAlt[i] = -1;
                cachedPageLeftsUnused[i] = -1;
            }
        }
    }

    /**
     * The constant comparison selects pageLeftCache. On a miss, the left edge is the centred left
     * of raw child 0 plus the widths of the pages before index plus one spacing each, and the
     * result is stored.
     */
    private int getPageLeft(int index) {
        final int[] pl;
        int left = 0;
        if (Float.compare(1.0f, 1.0f) == 0) {
            pl = pageLeftCache;
        } else {
            pl = cachedPageLeftsUnused;
        }

        if (pl != null && pl[index] != -1) {
            left = pl[index];
        } else {
            if (getChildCount() != 0) {
                left = getCenteredPageLeft(0);
                for (int i = 0; i < index; i++) {
                    left += (getChildAt(i + 1).getMeasuredWidth() + pageSpacing);
                }
                if (pl != null) {
                    pl[index] = left;
                }
            }
        }
        return left;
    }
    /**
     * Centres raw child index inside the padded width: 720 px wide, no padding, a 692 px child
     * gives 14.
     */
    private int getCenteredPageLeft(int index) {
        int left = 0;
        if (pageLeftCacheAlt != null && pageLeftCacheAlt[index] != -1) {
            left = pageLeftCacheAlt[index];
        } else {
            int padding = getPaddingLeft() + getPaddingRight();
            left = getPaddingLeft() + ((getMeasuredWidth() - padding - scaledChildWidth(index)) / 2);
            if (pageLeftCacheAlt != null) {
                pageLeftCacheAlt[index] = left;
            }
        }

        return left;
    }

    private int scaledChildWidth(int index) {
        int childWidth = getChildAt(index).getMeasuredWidth();
        if (childWidth < 0) childWidth = 0;
        return childWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In this layout and launch mode any touch hides the keyboard.
        if (Launcher.layoutMode == 1 && Launcher.launchFlag == 1) {
            setSoftInputVisible(searchEditText, false);
        }
        trackVelocity(event);
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                // Remember where the motion event started
                touchDownX = event.getX();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                // Clears the bit that onInterceptTouchEvent set on the down event.
                Workspace.stateFlags &= ~8;
            	if (scrollState == SCROLL_STATE_DRAGGING) {
                    // At the first or last page with slide-out on, a pull beyond 20 px hands the
                    // gesture to the workspace and skips the fling; a smaller pull snaps the
                    // workspace back and then still flings.
                    if (slideOutSideContainer &&
                    	(getCurrentPage() == 0 ||
                    	getCurrentPage() == (this.getPageCount() - 1))) {
                        if (getCurrentPage() == 0) {
                            if (overscrollDelta < -20) {
                                this.handleLeftOverscroll(true, (int)overscrollDelta);
                                break;
                            }
                            this.handleLeftOverscroll(false, (int)overscrollDelta);
                        }
                        if (getCurrentPage() == (this.getPageCount() - 1)) {
                            if (overscrollDelta > 20) {
                                this.handleRightOverscroll(true, (int)overscrollDelta);
                                break;
                            }
                            this.handleRightOverscroll(false, (int)overscrollDelta);
                        }
                    }
                    
            		final VelocityTracker velocityTracker = this.velocityTracker;
            		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            		int velocityX = (int) velocityTracker.getXVelocity(activePointerId);       		            		            		
            		final int cellWidth = getWidth();
            		 // If the finger moved over 80 px but scroll x is still exactly page-aligned,
            		 // the scroll is jumped by that distance so the page choice below sees the
            		 // motion.
            		 if ((touchStartX >= 0)&&(Math.abs(touchStartX - (int)event.getX()) > 80)) {
            	    	int pageCell = (int) getScrollX();     	    	
            	    	if ((pageCell % cellWidth) == 0) {
            	    		pageCell += (touchStartX - (int)event.getX());       	    		  	        	         	
            	    		AppWidgetUtils.setScrollX(this,pageCell);
            	    	}
            	    }                 
            		// Target page comes from scroll x and fling direction: at 720 px width and
            		// scroll 800, a leftward fling (negative velocity) picks page 2, a rightward
            		// one page 1; a negative scroll with a rightward fling picks -1, which
            		// startPageScroll clamps to 0.
            		int whichPage = getScrollX() / cellWidth;
            		if (velocityX > 0) {          			
            			if (getScrollX() < 0) whichPage = whichPage -1;            			
            		}else {
            			if (getScrollX() > 0) whichPage = whichPage + 1;
            		}
            		
            		scrollToPageAnimated(whichPage,velocityX);        		                	            			
            	}
                scrollState = SCROLL_STATE_IDLE;
            	activePointerId = INVALID_POINTER; 
                resetDragState();
            	releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // Scroll to follow the motion event
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float deltaX = touchDownX - x;
                    touchDownX = x;

                    // At an edge page, overscrollDelta measures the pull since the drag began; a
                    // pull outward while page-aligned drags the workspace and skips scrolling this
                    // container, otherwise the workspace offset resets to 0.
                    if (slideOutSideContainer &&
                    	(getCurrentPage() == 0 ||
                    	getCurrentPage() == (this.getPageCount() - 1)))
                    {
                        overscrollDelta = lastTouchX - x;
                        if ((getCurrentPage() == 0) &&
                        	 (getWidth() != 0)) {

                            if (overscrollDelta < 0 && this.currentScrollX % getWidth() == 0) {
                                dragWorkspaceRight(-overscrollDelta);
                                break;
                            }
                            dragWorkspaceRight(0.0f);
                        }
                        if ((getCurrentPage() == (this.getPageCount() - 1)) &&
                        	(getWidth() != 0)){
                            if (overscrollDelta > 0 && this.currentScrollX % getWidth() == 0) {
                                dragWorkspaceLeft(overscrollDelta);
                                break;
                            }
                            dragWorkspaceLeft(0.0f);
                        }
                    }
                    // Inside the bounds the target follows the finger; past a bound the move is
                    // halved for a rubber-band feel. Example: at scroll 0 with bound 0, a -30 px
                    // move shifts by -15; at scroll 100 the full -30 applies, and the move stops
                    // exactly at the bound if it would cross it.
                    final float leftBound = maxLeftBound;
                    if (deltaX < 0) {
                        final float overscroll = leftBound - currentScrollX;
                        if (overscroll < 0) {
                            currentScrollX += Math.max(overscroll, deltaX);
                        } else {
                            currentScrollX += Math.min(overscroll, deltaX) / 2.0f;
                        }
                    } else if (deltaX > 0) {
                        final float rightBound = maxRightBound;
                        final float overscroll = rightBound - currentScrollX;
                        if (overscroll > 0) {
                            currentScrollX += Math.min(overscroll, deltaX);
                        } else {
                            currentScrollX += Math.max(overscroll, deltaX) / 2.0f;
                        }
                    } else {
                        awakenScrollBars(); 
                    }
                    lastFrameTime = System.nanoTime() / 1E9f;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                	int pageCell = getWidth();
                	// A cancelled drag snaps to the nearest page: (1000 + 360) / 720 = page 1.
                	scrollToPageAnimated((int) ((getScrollX() + (pageCell / 2)) / pageCell),0);
                }
                scrollState = SCROLL_STATE_IDLE;
            	activePointerId = INVALID_POINTER; 
                resetDragState();
            	releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            	handlePointerUp(event);
                break;
        }
    	return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once paging has started, every move is stolen from the children without further checks.
        if ((action == MotionEvent.ACTION_MOVE) && (scrollState != SCROLL_STATE_IDLE)) {
            return true;
        }

        trackVelocity(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Marks a touch in progress for the workspace; onTouchEvent clears the bit on up.
                Workspace.stateFlags |= 8;
                final float x = ev.getX();
                final float y = ev.getY();
                // Remember where the motion event started
                touchDownX = x;
                touchDownY = y;
                activePointerId = ev.getPointerId(0);
                touchDownFresh = true;

                // Remember where we started
                touchStartX = (int) x;
                // If a scroll animation is still running, the down itself starts a paging drag so
                // the touch catches the moving pages.
                scrollState = scroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_DRAGGING;

                // Resize handling needs API 12, a resizable host-view drag widget, widget drag
                // mode (flag 1) and no paging in progress.
                if (AppUtils.getSdkVersion() < 12 || dragView == null || !(dragView instanceof LauncherAppWidgetHostView)) break;
                LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) dragView;
                AppWidgetProviderInfo pInfo = hostView.getAppWidgetInfo();
                if (pInfo == null || pInfo.resizeMode == AppWidgetProviderInfo.RESIZE_NONE
                    || !dragController.isFlag1() || scrollState == SCROLL_STATE_DRAGGING) {
                    break;
                }

                dragStartX = touchDownX;
                dragStartY = touchDownY;
                dragStartLeft = dragWidth;
                dragStartTop = dragHeight;
                // Handle hit-testing uses page coordinates, so the search bar height is removed
                // where onLayout puts the pages below the bar's place.
                if (!Launcher.isAppPageMode()) dragStartY -= searchBarHeight;

                // Handle hit-testing gets the widget bounds in page coordinates and the current
                // page's x offset; a hit marks the drag controller as dragging.
                dragState = dragController.hitTestHandle(pInfo.resizeMode, dragStartX, dragStartY,
                        dragView.getLeft(), dragView.getTop(), dragView.getRight(), dragView.getBottom(),
                        currentPage * contentWidth);
                if (dragState == DRAG_NONE) {
                    dragController.setDragging(false);
                    break;
                }
                dragController.setDragging(true);
                WidgetLayoutParams dragLp = (WidgetLayoutParams) dragView.getLayoutParams();
                WidgetGroupLayout page = (WidgetGroupLayout) getPageAt(currentPage);
                // Its own cells do not count against the resized widget (as in the widget list).
                page.getCellLayout().markFree(dragLp.cellX, dragLp.cellY, dragLp.spanX, dragLp.spanY);

                // Vertical handles start their overflow at the search bar height in workspace
                // mode, matching the value the move branch stores.
                if (dragState != DRAG_TOP && dragState != DRAG_BOTTOM) break;
                if (!Launcher.isAppPageMode()) {
                    dragOverflow = searchBarHeight;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
                // A release forwards the tap to the workspace and then falls through to the cancel
                // cleanup.
                dispatchTouchToWorkspace(ev, activePointerId);
            case MotionEvent.ACTION_CANCEL:
                    resetDragState();
                    /*
                     * Release the drag.
                     */
                    clearInterceptFlag();
                    scrollState = SCROLL_STATE_IDLE;
                    activePointerId = INVALID_POINTER; 
                    touchDownFresh = false;
                    releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float rx = ev.getX(pointerIndex);
                final float ry = ev.getY(pointerIndex);
                final int xDiff = (int) Math.abs(rx - touchDownX);
                // Signed, so only upward motion past the slop counts as vertical movement.
                final int yDiff = (int) (touchDownY - ry);

                final boolean xPaged = xDiff > touchSlop;
                final boolean yPaged = yDiff > touchSlop;

                // During a handle resize every move resizes the widget: the bottom and right
                // handles grow with the finger, the top and left handles grow against it, and
                // paging is not started.
                if (this.isDragging()) {
                    float tmpRy = ry;
                    if (!Launcher.isAppPageMode()) tmpRy -= searchBarHeight;
                    switch (dragState) {
                        case DRAG_BOTTOM:
                            dragOverflow = tmpRy - dragStartY;
                            resizeDragView(dragState, dragWidth, dragStartTop + (int) dragOverflow);
                            if (!Launcher.isAppPageMode()) {
                                dragOverflow += searchBarHeight;
                            }
                            break;
                        case DRAG_TOP:
                            dragOverflow = tmpRy - dragStartY;
                            resizeDragView(dragState, dragWidth, dragStartTop - (int) dragOverflow);
                            if (!Launcher.isAppPageMode()) {
                                dragOverflow += searchBarHeight;
                            }
                            break;
                        case DRAG_LEFT:
                            dragOverflow = rx - dragStartX;
                            resizeDragView(dragState, dragStartLeft - (int) dragOverflow, dragHeight);
                            break;
                        case DRAG_RIGHT:
                            dragOverflow = rx - dragStartX;
                            resizeDragView(dragState, dragStartLeft + (int) dragOverflow, dragHeight);
                            break;
                    }
                    break;
                }

                final boolean xMoved = xPaged;
                final boolean yMoved = yPaged;
                if (xMoved || yMoved) {
                    // Horizontal motion past the slop starts paging unless the drag controller's
                    // flag-9 test reports set; the bounds run from 0 to the last page's right edge
                    // minus one width, e.g. 3 pages at 720 px give 1440.
                    if ((xMoved) && (!dragController.isFlag9Set())) {
                        scrollState = SCROLL_STATE_DRAGGING;
                        touchDownX = rx;
                        lastTouchX = rx;
                        currentScrollX = getScrollX();
                        maxLeftBound = ((0) * getWidth());
                        maxRightBound = getPageAt(getPageCount() - 1).getRight() - getWidth();
                        lastFrameTime = System.nanoTime() / 1E9f;
                }
                // The first move past the slop in either direction cancels the current page's
                // pending long press.
                if (touchDownFresh) {
                    touchDownFresh = false;
                    getPageAt(currentPage).cancelLongPress();
                }
            }
                // Runs on every move, so holding a finger near an edge queues a page change and
                // moving away cancels it.
                scheduleEdgeScroll(getEdgeZone((int)ev.getX()));
            break;
        }
        return scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children handle the event first, then trackDragTouch sees it regardless of who consumed
        // it.
        boolean handled = super.dispatchTouchEvent(ev);
        trackDragTouch(ev);
        return handled;
    }

    /**
     * The picked-up widget (flag 1) follows the finger while lifted (flag 8) and is dropped on
     * the cell under it; a press on its delete icon (flag 16) removes it, a press on it lifts it
     * again, a press elsewhere ends the widget drag. Resizing by the handles goes first.
     */
    private void trackDragTouch(MotionEvent ev) {
        final int x = (int) ev.getX();
        // y is converted to page coordinates by removing the search bar height in workspace mode.
        final int y = (int) ev.getY() - (Launcher.isAppPageMode() ? 0 : searchBarHeight);
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Down positions are recorded for every gesture, so a later lift measures travel from
            // this touch.
            dragDownX = dragCurX = x;
            dragDownY = dragCurY = y;
        }
        // Widget dragging runs only with a drag view in widget drag mode, and not during a handle
        // resize.
        if (dragView == null || !dragController.isFlag1() || isDragging()) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Where the page lays the widget out (WidgetGroupLayout), also just after a drop.
                WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
                dragLeft = lp.cellX * cellWidth;
                dragTop = lp.cellY * cellHeight + getPageAt(dragPageIndex).getTop();
                if (isOverDeleteIcon(x, y)) {
                    dragController.addFlags(16);
                } else if (x >= dragLeft && x < dragLeft + dragWidth && ev.getY() >= dragTop
                        && ev.getY() < dragTop + dragHeight) {
                    captureDragState();
                } else {
                    mWorkspace.finishWidgetDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragController.isFlag8()) {
                    dragCurX = x;
                    dragCurY = y;
                    updateDragCell();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragController.isFlag16()) {
                    mWorkspace.finishWidgetDrag();
                } else if (dragController.isFlag8()) {
                    dropWidget();
                }
                break;
        }
    }

    private void clearInterceptFlag() {
    }
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    	
    }
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    	
    }
    public void handlePointerUp(MotionEvent ev) {
        // Takes the lifted pointer's index from the action bits; if it was the active pointer, the
        // other of the first two pointers takes over and velocity tracking restarts.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newPointerIndex = pointerIndex == 0? 1: 0;
            touchDownX = ev.getX(newPointerIndex);
            touchDownY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    	
    }
    /**
     * Rounds the measured width to the nearest pixel and never returns a negative value.
     */
    private int getWidthOf(View p) {
    	int width = p.getMeasuredWidth();
    	if (width < 0) width = 0;
    	return (int) ((width * 1.0f) + 0.5f);
    }
    /**
     * Since getWidthOf is never negative, childOffset is at least pageSpacing and the first branch
     * is taken: offset = (sx - page centre) / page width, clamped to -1..1. With 720 px pages,
     * index 1 centres at 1080, so sx 1080 gives 0 and sx 720 gives -0.5.
     */
    public float computeNormalizedOffset(int sx, View page, int index) {
        final int halfScreenSize = getMeasuredWidth() / 2;
		final int childWidth = page.getMeasuredWidth();
        final int childOffset = getWidthOf(page) + pageSpacing;
        final int offsetSx = sx - (getPageLeft(index) - getCenteredPageLeft(index) + halfScreenSize);

        if (childOffset >= pageSpacing) {
            final int pageCenter = index * childWidth + halfScreenSize;
            sx -= pageCenter;
        } else {
            sx = offsetSx;
        }

        float offset = sx / (childWidth * 1.0f);
        return Math.max(Math.min(offset, 1.0f), -1.0f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When settled, only the current page is drawn; while dragging or animating, the pages
        // under the viewport are drawn and the scroll effect is refreshed on centre changes.
        boolean fastDraw = scrollState != SCROLL_STATE_DRAGGING && pendingPage == -1;
        final long drawingTime = getDrawingTime();
        final int pageCount = getPageCount();
        if (fastDraw) {
            if (currentPage >= 0 && currentPage < pageCount) {
                drawChild(canvas, getPageAt(currentPage), drawingTime);
            }
        } else {
            final int center = (int) (currentScrollX + getMeasuredWidth() / 2);
            if (center != lastDrawnCenter || forceRedraw) {
                forceRedraw = false;
                onScrollPositionChanged(center);
                lastDrawnCenter = center;
            }
            final int scrollX = getScrollX();
            final int width = getWidth();
            // Scroll 1000 at 720 px gives offset 1.39, drawing pages 1 and 2; a negative scroll
            // such as -100 truncates to page 0 and draws no right page.
            final float pageOffset = (float) scrollX / width;
            final int leftScreen = (int) pageOffset;
            final int rightScreen = leftScreen + 1;
            if (leftScreen >= 0 && leftScreen < pageCount) drawChild(canvas, getPageAt(leftScreen),
                    drawingTime);
            if (0.0f <= pageOffset && pageOffset != leftScreen && rightScreen < pageCount)
                drawChild(canvas, getPageAt(rightScreen), drawingTime);
        }
        if (searchView.getVisibility() == View.VISIBLE) {
            drawChild(canvas, searchView, getDrawingTime());
        }

        // A lifted widget shows the target-cell overlay, unless the target is blocked, plus the
        // snapshot under the finger; a picked-up widget at rest shows a resize frame when
        // resizable, else its snapshot at its page position.
        if (dragController.isFlag1()) {
            if (dragController.isFlag8()) {
                if (isDragging()) resetDragState();
                if (!dropPending) drawDragLayer(canvas);
                drawDeleteLayer(canvas);
            } else if (dragView != null) {
                int left = dragPageIndex * contentWidth;
                AppWidgetProviderInfo appWidgetProviderInfo;
                if (AppUtils.getSdkVersion() >= 12 && dragView instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView v = (LauncherAppWidgetHostView) dragView;
                    appWidgetProviderInfo = v.getAppWidgetInfo();
                    if (appWidgetProviderInfo != null) {
                        if (appWidgetProviderInfo.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                            if (layoutMode) {
                                dragController.drawDragFrame(canvas, left + dragLeft, dragTop,
                                        appWidgetProviderInfo.resizeMode, dragState, dragOverflow);
                            } else {
                                dragController.drawDragFrame(canvas, left + savedDragLeft, savedDragTop,
                                        appWidgetProviderInfo.resizeMode, dragState, dragOverflow);
                            }
                        } else {
                            dragController.drawSnapshot(canvas, left + dragLeft, dragTop);
                        }
                    } else {
                        dragController.drawSnapshot(canvas, left + dragLeft, dragTop);
                    }
                } else {
                    dragController.drawSnapshot(canvas, left + dragLeft, dragTop);
                }
            }
        }
        final Animation anim = getAnimation();
        // Below API 14 a running view animation keeps redrawing by invalidating each frame.
        if (anim != null && anim.hasStarted() && AppUtils.getSdkVersion() < 14) {
            invalidate();
        }
    }



    /**
     * Keeps currentScrollX and the frame time in step with direct scrolls, so drag easing starts
     * from the real position.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        currentScrollX = x;
        lastFrameTime = System.nanoTime() / 1E9f;
    }

    @Override
    public void setSlideOutSideContainer(boolean flag) {
        slideOutSideContainer = flag;
    }
    /**
     * Shifts the workspace wallpaper while pulling past the last page, except while a widget is
     * picked up.
     */
    private void dragWorkspaceLeft(float deltaPixelsRight) {
    	if (!dragController.isFlag1()){
            mWorkspace.setWallpaperOffset(-deltaPixelsRight);
            mWorkspace.invalidate();
    	}
    }
    
    /**
     * Mirror of dragWorkspaceLeft for the first page, with a positive offset.
     */
    private void dragWorkspaceRight(float deltaPixelsLeft) {
    	if (!dragController.isFlag1()){
            mWorkspace.setWallpaperOffset(deltaPixelsLeft);
            mWorkspace.invalidate();
    	}
    }

    public void setMinHeight(int h) {
    }

    @Override
    public boolean isVisibleToUser() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Only pages that are WidgetPageView are restyled; each text item's drawing cache is destroyed
     * so it redraws with the new colour and font size rate.
     */
    @Override
    public void setTextStyle(int color, float ratio){

        for(int i=0; i<getPageCount(); i++){
            View child = getPageAt(i);
            if(child == null || !(child instanceof WidgetPageView)){
                continue;
            }

            WidgetPageView page = (WidgetPageView)child;
            for(int j=0; j<page.getPageChildCount(); j++){
                View pageChild = page.getPageChild(j);
                if(pageChild instanceof BubbleTextView){
                    pageChild.destroyDrawingCache();
                    ((BubbleTextView)pageChild).setTextColor(color);

                    ((BubbleTextView)pageChild).setFontSizeRate(ratio);
                }
            }
        }
        this.postInvalidate();
    }

    @Override
    public void refreshCellViews(){
        int pages = getPageCount();

        for(int i=0; i<pages; i++){
            View child = getPageAt(i);
            if(child == null || !(child instanceof WidgetPageView)){
                continue;
            }
            WidgetPageView page = (WidgetPageView)child;
            for(int j=0; j<page.getPageChildCount(); j++){
                View pageChild = page.getPageChild(j);
                if(pageChild instanceof BubbleTextView){
                    pageChild.destroyDrawingCache();
                    pageChild.postInvalidate();
                }
            }
        }
        this.postInvalidate();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    @Override
    public ViewGroup getWidgetLayout(){
        return (ViewGroup)this.getPageAt(0);
    }

    @Override
    public boolean isDragging() {
        return dragController.isDragging();
    }

    /**
     * Clears all handle-resize state and returns frame drawing to the live position.
     */
    private void resetDragState() {
    	dragState = DRAG_NONE;
        dragOverflow = 0.0f;
        dragStartX = 0.0f;
        dragStartY = 0.0f;
        layoutMode = true;
        dragStartLeft = 0;
        dragStartTop = 0;
        savedDragLeft = 0;
        savedDragTop = 0;
        dragController.setDragging(false);

    }

    /**
     * Converts the pixel size to spans, no smaller than minResizeSize. Unchanged spans only
     * refresh the snapshot if the measured size changed and return false. Top and left handles
     * move the origin so the far edge stays put: cellY 2 growing from 1 to 2 rows becomes top 1.
     * Any blocked or out-of-grid result leaves the widget unchanged.
     */
    public boolean resizeDragView(int dragState, int width, int height) {
        if (dragView == null || !(dragView instanceof LauncherAppWidgetHostView)) return false;

        int spanX = dragController.computeMaxCells(0, width, cellWidth, cellWidthGap);
        int spanY = dragController.computeMaxCells(1, height, cellHeight, cellHeightGap);
        if (spanX < minResizeSize[0]) spanX = minResizeSize[0];
        if (spanY < minResizeSize[1]) spanY = minResizeSize[1];

        WidgetLayoutParams lp = (WidgetLayoutParams) dragView.getLayoutParams();
        if (lp.spanX == spanX && lp.spanY == spanY) {
            if (dragWidth != dragView.getMeasuredWidth()
                    || dragHeight != dragView.getMeasuredHeight()) {
                layoutMode = true;
                dragController.recycleBitmaps();
                dragWidth = dragView.getMeasuredWidth();
                dragHeight = dragView.getMeasuredHeight();

                dragController.prepareDrag(dragView, dragWidth, dragHeight, lp.spanX, lp.spanY);
                invalidate();
            }
            return false;
        }

        switch (dragState) {
            case DRAG_BOTTOM:
                if (isDropBlocked(cellX, cellY, spanX, spanY)) {
                    return false;
                }
                break;
            case DRAG_TOP:
                int top = cellY - (spanY - lp.spanY);
                if (spanY + top > ScreenLayout.minCellsTall) return false;
                if (isDropBlocked(cellX, top, spanX, spanY)) {
                    return false;
                }
                // Because the origin moves, the frame is drawn from the saved position until the
                // drag state resets.
                layoutMode = false;
                savedDragLeft = dragLeft;
                savedDragTop = dragTop;
                cellY = top;
                break;
            case DRAG_LEFT:
                int left = cellX - (spanX - lp.spanX);
                if (spanX + left > ScreenLayout.minCellsWide) return false;
                if (isDropBlocked(left, cellY, spanX, spanY)) {
                    return false;
                }
                layoutMode = false;
                savedDragLeft = dragLeft;
                savedDragTop = dragTop;
                cellX = left;
                break;
            case DRAG_RIGHT:
                if (isDropBlocked(cellX, cellY, spanX, spanY)) {
                    return false;
                }
                break;
        }

        // The new cell and span are written to the layout params and marked dirty, so the page
        // relayouts the widget and saveWidgetInfo stores the new size.
        lp.cellX = cellX;
        lp.cellY = cellY;
        lp.spanX = spanX;
        lp.spanY = spanY;
        lp.dirty = true;
        dragView.setLayoutParams(lp);
        dragView.requestLayout();
        invalidate();
        return true;
    }
}
