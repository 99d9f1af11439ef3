/*
 * Runs the home screen as one horizontally paged ViewGroup holding a search page, a widget page, a
 * docked toolbar and a row of icon pages, and routes touch, scrolling, drawing, folders and item
 * placement across them. Children are appended in a fixed order (search view, widget container,
 * toolbar, then pages), so page n is child n+3, the toolbar answers as page -1, and the search and
 * widget pages take the negative indices left of page 0. onInterceptTouchEvent chooses between an
 * item drag, paging and the widget page; onTouchEvent moves scrollTarget; computeScroll eases or
 * animates the scroll and settles currentScreen. The static bit word stateFlags (folder open,
 * lock, widget drag, hidden toolbar and more) gates both drawing and touch handling. Item
 * positions are persisted with screens offset by one, so the toolbar is stored as 0 and page 0 as
 * 1.
 */
package cn.belrotor.launcher2;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.fmquicksearch.ui.SearchView;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.AppWidgetUtils;
import cn.belrotor.launcher2.util.GestureOverlay;

import mobi.espier.launcher6.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class Workspace extends ViewGroup {
    public ToolbarLayout toolbar;
    private FolderLayout folderLayout;
    View searchView;
    private WidgetContainer widgetContainer;
    Launcher launcher;
    /**
     * Item store from the application object; folders and items are deleted, updated and looked up
     * through it.
     */
    private IconCache dataModel;

    /**
     * Negative time constant for the finger-follow easing in computeScroll: exp(dt /
     * SCROLL_FRICTION) is exactly 0.75 when dt is 0.016 s, so one 16 ms frame closes three
     * quarters of the gap to scrollTarget and leaves a quarter.
     */
    private static final float SCROLL_FRICTION = (float) (0.016 / Math.log(0.75));
    /**
     * Sentinel for "no screen". It is below the lowest page index of -2, so it never matches a
     * real page.
     */
    private static final int INVALID_SCREEN = -3;
    /**
     * Touch scroll states. FLING means the finger is paging and scrollTarget is being followed.
     * FOLDER_NARROW is set after an upward swipe hands off to the task view. MULTITOUCH covers a
     * two-finger gesture. Any state other than IDLE makes onInterceptTouchEvent claim the gesture.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_FLING = 1;
    private static final int SCROLL_STATE_FOLDER_NARROW = 2;
    private static final int SCROLL_STATE_MULTITOUCH = 3;
    /**
     * Bits of the static stateFlags word. Each is a distinct power of two, so they are combined
     * with | and cleared with & ~. closeFolder clears the lowest three at once with & -8.
     */
    static final int LOCK_FLAG = 1;
    static final int FOLDER_CLOSING_FLAG = 2;
    static final int FOLDER_OPEN_FLAG = 4;
    static final int NO_DRAG_WIDGET_FLAG = 8;
    static final int ALLOW_DRAG_WIDGET = 16;
    static final int HAS_DRAG_WIDGET = 32;
    static final int HIDE_INDICATOR_FLAG = 0x40;
    static final int HIDE_TOOLBAR_FLAG = 0x80;
    static final int SHOWING_OVERLAY_FLAG = 0x1000;
    /**
     * what codes for workspaceHandler messages. arg1 and obj carry the per-message data that each
     * sender below fills in.
     */
    static final int MSG_SEARCH_READY = 100;
    static final int MSG_REMOVE_FOLDER_VIEW = 101;
    static final int MSG_TILT_SCROLL = 102;
    static final int MSG_SCROLL_UPDATE = 103;
    static final int MSG_REFRESH_ITEMS = 104;
    static int unusedFlag = 0;
    /**
     * Static, so one set of bits serves every Workspace. dispatchDraw and the touch handlers read
     * it to decide what to draw and whether a gesture may page.
     */
    public static int stateFlags;

    /**
     * Size seen by the last layout pass in onMeasure. A change triggers a ScreenLayout
     * recomputation, a preference write and a re-scroll to the current page at the new width.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * cellAreaHeight is the height given to the pages and the search view, with the toolbar below
     * it. widgetAreaHeight is the height of the widget container. onMeasure sets both.
     */
    private int cellAreaHeight;
    private int widgetAreaHeight;
    private final Rect scratchRect = new Rect();
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * config is the geometry the pages use now. pendingConfig is refilled on every measure and
     * copied into config only when it differs, so pages are re-aligned only on a real change.
     */
    private final LayoutConfig config = new LayoutConfig();
    private final LayoutConfig pendingConfig = new LayoutConfig();

    /**
     * Static index of the leftmost child laid out: -2 with both search and widget pages, -1 with
     * one of them, 0 with neither. onLayout places the first child at baseScreenIndex times the
     * width.
     */
    static int baseScreenIndex = -2;
    /**
     * Lowest index the scroll may reach. beginViewDrag and clampMinScreen set it to 0 so paging
     * cannot leave the icon pages. resetMinScreen and updateBaseScreen restore it to
     * baseScreenIndex.
     */
    private int minScreenIndex = baseScreenIndex;
    private int currentScreen;
    /**
     * Target page of a running animation, or INVALID_SCREEN when there is none. When the scroller
     * finishes, computeScroll derives currentScreen from the final scroll position and resets
     * this.
     */
    private int pendingScreen = INVALID_SCREEN;
    /**
     * Scroll X that the finger is pulling toward during a paging gesture, and the time in seconds
     * of its last change. computeScroll eases getScrollX toward it using that time.
     */
    private float scrollTarget;
    private float lastScrollTime;
    /**
     * Bounds for scrollTarget during one paging gesture, set when paging starts. The left bound is
     * minScreenIndex times the width; the right bound is the last child's right edge less one
     * width.
     */
    private int scrollLeftLimit;
    private int scrollRightLimit;

    private Scroller scroller;
    private ScrollInterpolator scrollInterpolator;

    private float touchX;
    private float touchY;
    /**
     * X of the ACTION_DOWN. onTouchEvent compares it with the lift position to detect drags longer
     * than 80 px.
     */
    private int touchDownX;
    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * Cleared once the finger passes the slop or a second finger lands. This cancels a pending
     * long press, so a held item does not open its long-press action in the middle of a gesture.
     */
    private boolean allowLongPress = true;
    private TouchState touchState;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int lastAction;

    /**
     * Minimum finger travel in pixels before onTouchEvent adds the travel to a scroll that is
     * still on a page boundary when the finger lifts.
     */
    private final int flingThreshold = 80;
    private VelocityTracker velocityTracker;
    /**
     * Views taken off the pages by collectOrphanViews, reordered by sortItems and put back in
     * order by relayoutPending.
     */
    private final ArrayList orphanViews = new ArrayList();
    private boolean showFps = false;
    private TextView fpsView;
    private long fpsTimestamp;
    private int fpsFrames;

    private final WallpaperManager wallpaperManager;
    private final Paint paint = new Paint();
    private final WorkspaceHandler workspaceHandler;
    /**
     * Items waiting for an MSG_REFRESH_ITEMS message. The set removes duplicates, and the count
     * numbers each message sent.
     */
    HashSet pendingItems = new HashSet();
    int pendingItemCount = 0;
    private final int defaultScreen;
    final int maxScreenCount;
    final int cellCountX;
    final int cellCountY;
    boolean redrawPending = false;
    /**
     * Horizontal shift applied to page drawing in dispatchDraw. A nonzero value also slides in a
     * cached bitmap of the neighbouring page.
     */
    private float wallpaperOffset = 0.0f;
    /**
     * Set to false when a tilt scroll is queued. While it stays false, handleRotation queues
     * nothing more.
     */
    boolean sensorArmed = true;
    private long lastToastTime;

    private Runnable pendingRunnable;
    /**
     * Page indicator. updateIndicator feeds it the current page and the count. dispatchDraw draws
     * it unless HIDE_INDICATOR_FLAG is set.
     */
    public final PageIndicator folderShadow;

    /**
     * Page hidden behind an open folder; closeFolder shows it again. Only values from 0 to the
     * last page name an icon page.
     */
    private int folderSourceScreen;
    private DragController dragController;
    /**
     * Weakly held neighbour-page bitmap, reused across frames by cacheViewBitmap. pageBitmap keeps
     * a strong reference for the dim transition until clearCachedBitmaps drops both.
     */
    private WeakReference leftPageRef;
    private int idleFrames = 0;
    private GestureOverlay gestureOverlay;
    private WeakReference toolbarBitmapRef;
    /**
     * Scratch array shared by findEmptyCellFrom, getCellPosition and sendWallpaperTap. Each of
     * them returns or fills this same array, so a caller must read the result before the next such
     * call.
     */
    private final int[] screenLocation = new int[2];
    private Bitmap pageBitmap;
    private View.OnLongClickListener longClickListener;
    private final int[] tmpPoint = new int[2];

    private void updateScrollLimit(int i) {
    }

    private void invalidateScroll() {
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Copies item size and grid size from DeviceConfig into config before initialize runs, because
     * initialize builds the toolbar and the first page from config.
     */
    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DeviceConfig deviceConfig = DeviceConfig.getInstance(context);
        wallpaperManager = WallpaperManager.getInstance(context);
        Resources resources = getResources();
        config.childWidth = deviceConfig.itemWidth;
        config.childHeight = deviceConfig.itemHeight;
        // Icon slots per page, columns times rows; for example, a 4 by 4 grid gives 16.
        config.maxCells = deviceConfig.iconColumns * deviceConfig.iconRows;
        defaultScreen = resources.getInteger(R.integer.defaultScreen);
        maxScreenCount = Launcher.screenCount;
        cellCountX = Launcher.cellCountX;
        cellCountY = Launcher.cellCountY;
        folderShadow = new PageIndicator(context);
        setHapticFeedbackEnabled(false);
        initialize(context);
        workspaceHandler = new WorkspaceHandler(this);
        if (showFps) {
            showFpsOverlay(context);
        }
    }

    public LayoutConfig getConfig() {
        return this.config;
    }

    /**
     * Copies the geometry of the first DesktopLayout child into layoutConfig and stops there. With
     * no DesktopLayout child, the argument is left unchanged.
     */
    public void fillConfig(LayoutConfig layoutConfig) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof DesktopLayout)) {
                continue;
            }
            DesktopLayout layout = (DesktopLayout) child;
            layoutConfig.cellWidth = layout.mCellWidth;
            layoutConfig.cellHeight = layout.mCellHeight;
            layoutConfig.childWidth = layout.mChildWidth;
            layoutConfig.childHeight = layout.mChildHeight;
            layoutConfig.maxCells = layout.mMaxCells;
            layoutConfig.offsetX = layout.mOffsetX;
            layoutConfig.offsetY = layout.mOffsetY;
            layoutConfig.leftPadding = layout.mLeftPadding;
            layoutConfig.topPadding = layout.mTopPadding;
            break;
        }
    }

    public void applyConfig(CellLayout layout) {
        layout.setConfig(this.config);
    }

    /**
     * Sets up scrolling, touch thresholds and the three fixed children, then adds the first page.
     * The order of the addView calls fixes the child indices that getScreen depends on.
     */
    private void initialize(Context context) {
        scrollInterpolator = new ScrollInterpolator();
        scroller = new Scroller(context, scrollInterpolator);
        currentScreen = defaultScreen;
        dataModel = ((LauncherApplication) context.getApplicationContext()).getDataManager();

        ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();

        // This may not find the folder view among this view's children; setLauncher then looks it
        // up in the parent.
        folderLayout = (FolderLayout) findViewById(R.id.folder);
        // On SDK 8 and later an empty LinearLayout takes the search slot. Earlier SDKs get the
        // inflated incapble_search_view layout instead.
        if (AppUtils.getSdkVersion()>=8) {
            searchView = new LinearLayout(context);
        }else{
            searchView = LayoutInflater.from(context).inflate(
                    R.layout.incapble_search_view, this, false);
        }
        // addView(view, width, height) appends the view. The calls here therefore fix the child
        // indices: search view 0, widget container 1, toolbar 2, first page 3.
        addView(searchView, 1, 1);
        folderShadow.setSearchVisible(true);

        TextView tv = (TextView) findViewById(R.id.goto_market);
        if (tv != null) {
            tv.setOnClickListener(new GotoMarketClickListener(this));
        }

        if (Launcher.layoutMode == 2) {
            widgetContainer = new WidgetScrollContainer(context, this);
        } else {
            widgetContainer = new WidgetGroupContainer(context, this);
        }

        // Uses the listener held at this point. setOnLongClickListener later passes its listener
        // to every child already added.
        widgetContainer.setOnLongClickListener(longClickListener);
        addView((View) widgetContainer, 1, 1);
        // Starts with the widget page off. When the visibility actually changes, setWidgetEnabled
        // also recomputes baseScreenIndex and minScreenIndex.
        setWidgetEnabled(false);

        toolbar = new ToolbarLayout(context, config);
        addView(toolbar, 1, 1);

        // A first page exists from the start, so getScreen(0) is valid after construction.
        addScreen();
    }
    
    /**
     * Sends MSG_SEARCH_READY only on SDK 8 and later, where the LinearLayout placeholder was
     * created; below that, nothing is sent.
     */
    public void notifySearchReady() {
    	if (AppUtils.getSdkVersion()>=8) {
	    	Message msg = new Message();
	    	msg.what = MSG_SEARCH_READY;
	        workspaceHandler.sendMessage(msg);
    	}
    }

    public View getSearchView() {
        return searchView;
    }

    public void setChildViewListener(View child) {
        child.setHapticFeedbackEnabled(false);
        child.setOnLongClickListener(longClickListener);
    }

    /**
     * Scans pages from startScreen upward and returns the first page that is not full, together
     * with its cell child count as the cell. If no page has room, location[0] is INVALID_SCREEN
     * and location[1] keeps its earlier value. Null pages are skipped, and a startScreen of -1
     * includes the toolbar.
     */
    public int[] findEmptyCellFrom(int startScreen) {
        int m = getScreenCount();
        int[] location = this.screenLocation;
        location[0]= INVALID_SCREEN;
        for (int i = startScreen; i < m; i++) {
            CellLayout layout = getScreen(i);

            if ((layout == null) || (layout.isFull())) {
                continue;
            }

            location[0] = i;
            location[1] = layout.getCellChildCount();
            return location;
        }

        return location;
    }

    /**
     * Falls back to appending a page when no page from startScreen on has room. If addScreen
     * refuses because maxScreenCount is reached, the count does not grow and location[0] stays
     * INVALID_SCREEN, which callers test for.
     */
    public int[] findOrCreateEmptyCell(int startScreen) {
        int[] location = findEmptyCellFrom(startScreen);
        if (location[0] == INVALID_SCREEN) {
            int i = getScreenCount();
            addScreen();
            if (i < getScreenCount()) {
                location[0] = i;
                location[1] = 0;
            }
        }
        return location;
    }

    /**
     * Searches from the current page first. If nothing from there on has room, it starts again at
     * page 1 and adds a page if needed.
     */
    public int[] findEmptyCellFromCurrent() {
        int[] location = findEmptyCellFrom(getCurrentScreen());
        if (location[0] == INVALID_SCREEN) {
            location = findOrCreateEmptyCell(1);
        }
        return location;
    }

    /**
     * Same fallback as findEmptyCellFromCurrent, but the first search starts at the given screen.
     */
    public int[] findEmptyCellAfter(int screen) {
        int[] location = findEmptyCellFrom(screen);
        if (location[0] == INVALID_SCREEN) {
            location = findOrCreateEmptyCell(1);
        }
        return location;
    }

    /**
     * Maps a flat index over all pages to a page and an offset within it. Example: pages holding 4
     * and 6 children and index 7 give screen 1, offset 3. Past the total, result[1] stays -1 and
     * result[0] keeps its earlier value, so callers test result[1].
     */
    public int[] getCellPosition(int index) {
        int[] result;
        int m = getScreenCount();
        int end = 0;
        int accumulated = 0;
        result = screenLocation;
        result[1] = -1;
        for (int i = 0; i < m; i++) {
            accumulated = end;
            end += getScreen(i).getChildCount();
            if (index < end) {
                result[0] = i;
                result[1] = index - accumulated;
                break;
            }
        }
        return result;
    }

    /**
     * Does nothing once maxScreenCount pages exist. findOrCreateEmptyCell detects the limit this
     * way, because the page count does not change.
     */
    public void addScreen() {
        int cnt = this.getScreenCount();
        if (cnt < maxScreenCount) {
            DesktopLayout cl = new DesktopLayout(getContext(), config);
            this.addView(cl, 1, 1);
            cl.setOnLongClickListener(longClickListener);
            updateIndicator();
        }
    }

    /**
     * Keeps currentScreen on the same page after a removal. Removing the current page or an
     * earlier one moves the index down by one, but not below 0. Example: on page 3, removing page
     * 1 leaves currentScreen at 2.
     */
    private void removeScreen(int n) {
        removeView(getScreen(n));
        if (n <= this.currentScreen && currentScreen > 0) {
            currentScreen--;
        }
        updateIndicator();
    }

    /**
     * On the widget page (index -1 with the container shown) the widget container is notified.
     * Otherwise the indicator gets the current page and the page count.
     */
    private void updateIndicator() {
        if (currentScreen == -1 && widgetContainer.isVisibleToUser()) {
            widgetContainer.notifyDragMoved();
        } else {
            folderShadow.setIndicator(currentScreen, getScreenCount(), 0);
        }
    }

    /**
     * Walks pages from last to first so a removal never shifts a page not yet checked. An empty
     * page is removed only while more than one candidate remains; for example, four empty pages
     * leave page 0. In edit mode the last page is left out of the walk, keeping the trailing empty
     * page. Afterwards the view scrolls to the current page and that page re-enters edit mode.
     */
    public void removeEmptyScreens() {
        int m = getScreenCount();
        if (Launcher.isEditMode()) {
            m--;
        }
        int count = m;
        while (m > 0) {
            m--;
            CellLayout cl = getScreen(m);
            if (cl.getCellChildCount() == 0 && count > 1) {
                this.removeScreen(m);
                count--;
            }
        }
        scrollToPage(this.currentScreen);
        if (Launcher.isEditMode()) {
            getScreen(this.currentScreen).enterEditMode();
        }
    }

    /**
     * Same removal as removeEmptyScreens, but it keeps the trailing page in the walk and does not
     * scroll or touch edit mode.
     */
    public void removeEmptyScreensSilently() {
        int m = getScreenCount();
        int count = m;
        while (m > 0) {
            m--;
            CellLayout layout = getScreen(m);
            if (layout.getCellChildCount() == 0 && count > 1) {
                removeScreen(m);
                count--;
            }
        }
    }

    /**
     * Inserts v at cell 0 of startScreen and carries the overflow forward. addChildEvictingLast
     * returns a view, which is inserted at cell 0 of the next page, up to the first page that had
     * room (a new page if one was added). If no page could be found or added, the chain runs to
     * the last page. Returns startScreen unchanged.
     */
    public int addViewToScreens(View v, int startScreen) {
        int[] place = findOrCreateEmptyCell(startScreen);
        int endScreen = place[0];
        if (endScreen == INVALID_SCREEN) {
            endScreen = getScreenCount() - 1;
        }
        for (int i = startScreen; i <= endScreen; i++) {
            CellLayout cl = getScreen(i);
            v = cl.addChildEvictingLast(v, 0, true);
            cl.arrangeAll(); // reflow
        }
        return startScreen;
    }

    /**
     * Adds a page when the last page holds any cell, so an empty page stays at the end. addScreen
     * still applies the maxScreenCount limit.
     */
    public void ensureTrailingScreen() {
        int pageCount = getScreenCount();
        CellLayout last = getScreen(pageCount - 1);
        int cnt = last.getCellChildCount();
        if (cnt != 0) {
            addScreen();
        }
    }

    /**
     * With focus, the search page gets search focus when it is current. Any other current view (a
     * page, the widget container or an open folder) is made focusable and takes focus. Without
     * focus, only the search view's focus is cleared.
     */
    public void setSearchFocus(boolean hasFocus) {
        if (hasFocus) {
            View current = getCurrentView();
            if (current == searchView) {
                if (searchView instanceof SearchView) {
                    searchView.setFocusable(true);
                    ((SearchView) searchView).requestSearchFocus();
                }
            } else {
                current.setFocusable(true);
                current.requestFocus();
                current.setFocusableInTouchMode(true);
            }
        } else {
            if (searchView instanceof SearchView) {
                ((SearchView) searchView).clearSearchFocus();
            }
        }
    }

    Drawable getWallpaperDrawable() {
        WallpaperManager wm = this.wallpaperManager;
        if (wm == null || wm.getWallpaperInfo() != null) {
            return null; // for live wallpaper
        }

        return wm.peekDrawable();
    }

    /**
     * Crops the static wallpaper to the part behind the workspace, for use as a folder background.
     * It centres horizontally on the workspace width and vertically on the screen, then skips the
     * band above the workspace. Returns null on SDK 12 and later, with no static wallpaper, or
     * when cropping throws.
     */
    public Bitmap getWallpaperSnapshot() {
        if (AppUtils.getSdkVersion() > 11) {
            return null;
        }
        Drawable drawable = getWallpaperDrawable();
        Bitmap scaledWp = null;
        if (drawable != null) {
            DisplayMetrics dm = new DisplayMetrics();
            launcher.getResources().getDisplayMetrics();
            dm = launcher.getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            int workspaceWidth = getMeasuredWidth();
            // Height of the screen area not covered by this view: the screen height less the
            // measured height.
            int workspaceHeight = screenHeight -
                    getMeasuredHeight();
            Bitmap wp = ((BitmapDrawable) drawable).getBitmap();
            if (wp != null) {
                int margin = workspaceWidth;
                int padding = workspaceHeight;
                int wpWidth = wp.getWidth();
                int wpHeight = wp.getHeight();
                // Example: a 960x800 wallpaper, workspace 480 wide and 760 tall on an 800 px
                // screen gives hOffset 240 and vOffset 0 + 40 = 40. The crop is then 720 by 760,
                // running from those offsets to the bitmap's right and bottom edges.
                int hOffset = (wpWidth - margin) >> 1;
                if (hOffset < 0) {
                    hOffset = 0;
                }
                int vOffset = (wpHeight - screenHeight) >> 1;
                if (vOffset < 0) {
                    vOffset = 0;
                }
                vOffset += padding;
                margin = wpWidth - hOffset;
                padding = wpHeight - vOffset;
                try {
                    scaledWp = Bitmap.createBitmap(
                            wp,
                            hOffset,
                            vOffset,
                            margin,
                            padding);
                } catch (Exception e2) {
                    scaledWp = null;
                }
                // With the toolbar shadow on, the toolbar background is stretched across the
                // snapshot from heightPixels less its height down to heightPixels. This is the
                // same band that drawBackground paints live.
                if (Launcher.showToolbarShadow) {
                    Bitmap toolbar = getToolbarBackground();
                    if (toolbar == null || scaledWp == null) {
                        return scaledWp;
                    } else {
                        vOffset = toolbar.getHeight();
                        Canvas c = new Canvas(scaledWp);
                        Rect drawRect = new Rect(0,
                                dm.heightPixels - vOffset,
                                dm.widthPixels, dm.heightPixels);
                        c.drawBitmap(toolbar, null, drawRect, this.paint);
                    }
                }
            }
            return scaledWp;
        }
        return null;
    }

    /**
     * Renders the workspace as shown now into a new ARGB bitmap of the measured size, with the
     * wallpaper underneath when one is given. Returns null when createBitmap throws an Exception,
     * for example for a zero size before the first measure.
     */
    public Bitmap captureWorkspace(Bitmap wallpaper) {
        int workspaceWidth = getMeasuredWidth();
        int workspaceHeight = getMeasuredHeight();
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(
                    workspaceWidth,
                    workspaceHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }
        if (bitmap != null) {
            bitmap.eraseColor(0);
            Canvas c = new Canvas(bitmap);
            if (wallpaper != null) {
                c.drawBitmap(wallpaper, 0.0f, 0.0f, null);
            }
            // dispatchDraw places children at their scrolled positions, so the canvas is shifted
            // by -scrollX to bring the visible page to the bitmap's origin.
            c.translate(-getScrollX(), 0.0f);
            dispatchDraw(c);
        }
        return bitmap;
    }

    /**
     * Sets HIDE_TOOLBAR_FLAG for the duration of the capture so dispatchDraw leaves out the
     * toolbar, then clears it with ~HIDE_TOOLBAR_FLAG.
     */
    public final Bitmap captureWorkspaceWithFlags(Bitmap wallpaper) {
        stateFlags |= HIDE_TOOLBAR_FLAG;
        Bitmap res = captureWorkspace(wallpaper);
        stateFlags &= ~HIDE_TOOLBAR_FLAG;
        return res;
    }

    /**
     * Returns false without doing anything when a folder is already open or the folder view
     * refuses to open. On success it locks paging, hides the source page, the toolbar and this
     * view, and moves focus to the folder.
     */
    public boolean openFolder(FolderInfo folder, View source) {
        if ((Workspace.stateFlags & FOLDER_OPEN_FLAG) != 0) {
            return false;
        }

        Bitmap wallpaper = null;
        try {
            // A wallpaper snapshot that runs out of memory is dropped, and the folder opens
            // without that background.
            wallpaper = getWallpaperSnapshot();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        folderSourceScreen = getCurrentScreen();
        CellLayout cl = null;
        // Only an index from 0 to the last page gives the folder a page layout. From the search or
        // widget page the folder gets null.
        if(folderSourceScreen >= 0 && folderSourceScreen < getScreenCount())
            cl = getScreen(folderSourceScreen);
        folderLayout.setWorkspace(this);

        folderLayout.setConfig(config);
        if(folderLayout.open(folder, source, wallpaper,cl,toolbar)){
            // LOCK_FLAG stops paging while the folder is open, because ACTION_DOWN forces the
            // scroll state to idle. FOLDER_OPEN_FLAG makes drawing, focus and drag routing go to
            // the folder.
            Workspace.stateFlags |= (FOLDER_OPEN_FLAG|LOCK_FLAG);
            folderLayout.setVisibility(View.VISIBLE);
            folderLayout.setFocusableInTouchMode(true);
            folderLayout.requestFocus();

            // hide the screen behind the folder view
            folderSourceScreen = getCurrentScreen();
            if(folderSourceScreen >= 0 && folderSourceScreen < getScreenCount()){
                getScreen(folderSourceScreen).setVisibility(View.GONE);
            }

            toolbar.setVisibility(View.GONE);
            folderLayout.requestLayout();
            invalidate();
            // This view becomes INVISIBLE while the folder shows; closeFolder makes it VISIBLE
            // again.
            setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Marks the folder as closing so an ACTION_DOWN in edit mode starts no icon drag, then has the
     * folder view close and run r. closeFolder clears the flag.
     */
    public void closeFolderThen(Runnable r) {
        Workspace.stateFlags |= FOLDER_CLOSING_FLAG;
        this.folderLayout.close(r);
    }

    /**
     * Restores the workspace after a folder closes, then reconciles the folder icon target with
     * the folder's contents. target must carry folderInfo as its tag; otherwise this throws, after the
     * views have already been restored.
     */
    public void closeFolder(FolderInfo folderInfo,View target,CellLayout targetLayout){
        BubbleTextView icon=null;
        folderInfo.onClose();
        // -8 is ~7, so this clears LOCK_FLAG, FOLDER_CLOSING_FLAG and FOLDER_OPEN_FLAG in one
        // step, which re-enables paging.
        stateFlags &= -8;

        folderLayout.setVisibility(View.INVISIBLE);
        folderLayout.clearState();
        setVisibility(View.VISIBLE);
        if(folderSourceScreen >= 0 && folderSourceScreen < getScreenCount()){
            getScreen(folderSourceScreen).setVisibility(View.VISIBLE);
            getScreen(folderSourceScreen).arrangeAll();
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.arrangeAll();
        setSearchFocus(true);
        invalidate();
        if(target.getTag() != folderInfo){
            throw new RuntimeException("closeFolder: not the same information");
        }
        int itemCount = folderInfo.getItemCount();
        // Empty folder: if the store deletes it, its icon shrinks over 200 ms and
        // MSG_REMOVE_FOLDER_VIEW is sent 210 ms later with the icon as obj, just after the shrink
        // ends.
        if(itemCount == 0){
            if(dataModel.deleteFolder(folderInfo)){
                targetLayout.animateIconShrink((BubbleTextView)target, 200);
                Message msg = new Message();
                msg.obj = target;
                msg.what = MSG_REMOVE_FOLDER_VIEW;
                workspaceHandler.sendMessageDelayed(msg, 210);
            }
        }else if(folderInfo.isModified()){
            folderInfo.clearModified();
            // A folder left with one item is dissolved: the item takes the folder's screen and
            // cell and replaces the folder icon. folderInfo is nulled so the title below is not taken
            // from the deleted folder.
            if(itemCount == 1){
                AtomItemInfo itemInfo = folderInfo.getItem(0);
                itemInfo.setScreen(folderInfo.getScreen());
                itemInfo.setCell(folderInfo.getCell());
                folderInfo.removeItem(itemInfo);
                dataModel.deleteItem(folderInfo);
                launcher.replaceIcon((BubbleTextView)target, itemInfo);
                icon = (BubbleTextView)target;
                folderInfo = null;
            } else {
                icon = (BubbleTextView)target;
            }
        } else {
            icon = (BubbleTextView)target;
        }

        // isNew makes the next saveAllItemPositions(false) persist this icon's position. Only a
        // surviving folder updates the label; a dissolved folder leaves the label set by
        // replaceIcon.
        if(icon != null){
            if(folderInfo != null)
                icon.setText(folderInfo.getTitle());
            icon.destroyDrawingCache();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams)icon.getLayoutParams();
            lp.isNew = true;
        }
        targetLayout.arrangeAll();
        // Toolbar icons also get refreshByState after the toolbar is re-arranged.
        if( icon != null &&
                icon.getParent() instanceof ToolbarLayout){
            icon.refreshByState();
        }
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams vparams) {
        super.addView(view, index, vparams);
    }

    /**
     * An open folder takes precedence. Negative indices give the widget container at -1 when it is
     * shown and the search view otherwise. Index 0 and above give the page.
     */
    View getCurrentView() {
        View result;
        if ((stateFlags & FOLDER_OPEN_FLAG) != 0) {
            result = this.folderLayout;
        } else if (this.currentScreen < 0) {
            if (this.currentScreen == -1 && widgetContainer.isVisibleToUser()) {
                result = (View) this.widgetContainer;
            } else {
                result = this.searchView;
            }
        } else {
            result = getScreen(this.currentScreen);
        }
        return result;
    }

    ToolbarLayout getToolbar() {
        return this.toolbar;
    }

    int getCurrentScreen() {
        return this.currentScreen;
    }

    int getScreenCount() {
        // search view, widget container and toolbar are not screens
        return this.getChildCount() - 3;
    }

    /**
     * Returns child screen+3 cast to CellLayout, so -1 is the toolbar. It gives null when that
     * child is not a CellLayout or the index is outside the children, because getChildAt returns
     * null there.
     */
    CellLayout getScreen(int screen) {
        CellLayout layout = null;
        View child = getChildAt(screen + 3);
        if (child instanceof CellLayout) {
            layout = (CellLayout) child;
        }
        return layout;
    }

    /**
     * Inverse of getScreen: the child index less 3, so the toolbar maps to -1. A view that is not
     * a direct child gives INVALID_SCREEN.
     */
    int indexOfScreenOf(View v) {
        int scrIndex = indexOfChild(v);
        if (scrIndex >= 0) {
            scrIndex -= 3;
        } else {
            scrIndex = INVALID_SCREEN;
        }
        return scrIndex;
    }

    int getPendingScreen() {
        return pendingScreen;
    }

    /**
     * Jumps without animation and stops any running one. The index is clamped to the range from
     * minScreenIndex to the last page. Example: with 5 pages and a minimum of -2,
     * setCurrentScreen(9) lands on 4 and scrolls to 4 times the width.
     */
    void setCurrentScreen(int screen) {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        this.currentScreen = Math.max(this.minScreenIndex,
                Math.min(screen, getScreenCount() - 1));
        updateIndicator();
        scrollTo(this.currentScreen * getWidth(), 0);
        invalidateScroll();
        invalidate();
    }

    /**
     * Screen -1 is the toolbar; lower indices are rejected. findOrCreateEmptyCell runs only for
     * its side effect of appending a page when none from screen on has room. Existing layout
     * params get rank = left, and new ones are built from left, top and width. The view is added
     * only when left is 0 or more, and the toolbar is re-arranged after an add.
     */
    void placeItem(View view, int screen, int left, int top, int width, boolean markHot) {
        if (screen < -1) {
            return;
        }
        CellLayout layout = null;

        findOrCreateEmptyCell(screen);
        layout = getScreen(screen);
        if (layout == null) {
            return;
        }

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new CellLayout.LayoutParams(left, top, width);
        } else {
            lp.rank = left;
        }
        if (left >= 0) {
            layout.addChild(view, left, true);
            setChildViewListener(view);
            if (layout instanceof ToolbarLayout) {
                layout.arrangeAll();
            }
            return;
        }
    }

    /**
     * Ends a widget drag only if one is flagged. The flag is cleared first, then the container
     * restores the drag state and saves widget info.
     */
    public void finishWidgetDrag() {
        if ((stateFlags & Workspace.HAS_DRAG_WIDGET) != 0) {
            stateFlags &= ~HAS_DRAG_WIDGET;
            widgetContainer.restoreDrag();
            widgetContainer.saveWidgetInfo();
            invalidate();
        }
    }

    public void setAllowWidgetDrag(boolean allow) {
        if (allow) {
            stateFlags |= ALLOW_DRAG_WIDGET;
        } else {
            stateFlags &= ~ALLOW_DRAG_WIDGET;
        }
    }

    /**
     * Sets HAS_DRAG_WIDGET before handing the view to the container. While that flag is set,
     * onInterceptTouchEvent does not intercept.
     */
    public void startWidgetDrag(View view) {
        stateFlags |= HAS_DRAG_WIDGET;
        widgetContainer.finishDrop(view);
    }

    /**
     * Handles only hosts tagged with a LauncherAppWidgetInfo. The tag is cleared before the
     * launcher removes the widget, and the host view is then passed to the container.
     */
    public void removeAppWidget(AppWidgetHostView hostView) {
        Object tag = hostView.getTag();
        if (!(tag instanceof LauncherAppWidgetInfo)) {
        } else {
            LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) tag;
            hostView.setTag(null);
            launcher.removeWidget(widgetInfo);
            widgetContainer.addWidgetToLayout(hostView);
        }
    }

    /**
     * Clears the view's tag and deletes its item from the store before the view is handed to the
     * widget container.
     */
    public void removeItem(View view) {
        ItemInfo info = (ItemInfo) view.getTag();

        view.setTag(null);
        dataModel.deleteItem(info);
        widgetContainer.addWidgetToLayout(view);
    }

    public boolean checkWidgetPlacement(AppWidgetHostView hostView, int minWidth, int minHeight, LauncherAppWidgetInfo widgetInfo) {
        return widgetContainer.addAppWidget(hostView, minWidth, minHeight, widgetInfo);
    }

    public void moveWidget(View view, int cellX, int cellY, int spanX, int spanY, int screen, boolean animate) {
        widgetContainer.addWidget(view, cellX, cellY, spanX, spanY, screen, animate);
    }

    /**
     * Stores the listener so addScreen and setChildViewListener can give it to views added later,
     * and applies it to every existing child now. super is not called, so this view itself gets no
     * listener.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * Also records x as the target and stamps the time in seconds, so the finger-follow easing in
     * computeScroll starts from the new position instead of pulling back.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        this.scrollTarget = x;
        this.lastScrollTime = System.nanoTime() / 1E09F;
    }

    public boolean isScrollFinished() {
        return this.scroller.isFinished();
    }

    /**
     * Has three cases. While the scroller runs, its position is copied. When it has finished with
     * a page pending, the page is settled. During a finger-driven FLING, the scroll eases toward
     * scrollTarget. Each case ends by pinning the toolbar to the scroll.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            // Update the last motion events when scrolling
            this.scrollTarget = this.scroller.getCurrX();
            AppWidgetUtils.setScrollX(this, (int) this.scrollTarget);
            this.lastScrollTime = System.nanoTime() / 1E09F;
            AppWidgetUtils.setScrollY(this, this.scroller.getCurrY());
            invalidateScroll();
            postInvalidate();
        } else {
            if (this.pendingScreen != INVALID_SCREEN) {
                // Settles on the page the scroll ended on: integer division of scroll X by the
                // width, clamped. Example: scroll X 960 with width 480 gives page 2.
                this.pendingScreen = (getScrollX() / getWidth());
                this.currentScreen = Math.max(this.minScreenIndex,
                        Math.min(this.pendingScreen, getScreenCount() - 1));

                scheduleUpdate();
                this.pendingScreen = INVALID_SCREEN;
                clearCachedBitmaps();
                setSearchFocus(true);
                // A runnable stored by scrollToPageThen runs once here, after the page has
                // settled.
                if (pendingRunnable != null) {
                    post(pendingRunnable);
                    pendingRunnable = null;
                }
                showSearchIfNeeded(currentScreen);
            } else if (this.scrollState == SCROLL_STATE_FLING) {
                float now = System.nanoTime() / 1E09F;
                // Example: 16 ms after the last step, e is 0.75. With scrollTarget 300 and scroll
                // X 200, delta is 100 and the new scroll X is 275. Redraws continue while more
                // than 1 px remains.
                float e = (float) Math.exp((now - this.lastScrollTime) / SCROLL_FRICTION);
                int curX = getScrollX();
                float delta = (this.scrollTarget - curX);
                AppWidgetUtils.setScrollX(this, (int) (delta * e + curX));
                this.lastScrollTime = now;
                if ((delta > 1.0F) || (delta < -1.0F)) {
                    invalidateScroll();
                    postInvalidate();
                }
            }
        }
        // Keeps the toolbar at the visible left edge while the content scrolls under it.
        layoutToolbar(this.getScrollX(), this.getScrollY());
    }

    /**
     * Index of the search page: -2 when the widget page sits between it and page 0, otherwise -1.
     */
    private int getPreferredHomeIndex() {
        return widgetContainer.isVisibleToUser() ? -2 : -1;
    }

    /**
     * Runs the search page's shown callbacks, including the hot words refresh, only when the
     * scroll settles on the search page's index and the search view is a SearchView.
     */
    private void showSearchIfNeeded(int i) {
        if (isSearchVisible() && i == getPreferredHomeIndex()) {
            if (searchView instanceof SearchView) {
                ((SearchView) searchView).onSearchShown();
                ((HotWordsView) searchView.findViewById(R.id.hot_words)).refreshIfDue();
            }
        }
    }

    /**
     * Moves the toolbar only horizontally. It keeps its current top, read from its hit rect into
     * the variable left, and its measured size.
     */
    private void layoutToolbar(int x, int y) {
        View child = this.toolbar;
        Rect rect = scratchRect;
        child.getHitRect(rect);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = rect.top;
        child.layout(x, left, x + width, left + height);
    }

    /**
     * Draws v into a bitmap of v's size, reusing the bitmap still held by ref after erasing it, or
     * allocating a new one. An allocation failure is logged and gives a null reference, so callers
     * test for null. v is drawn with its own top-left at the bitmap origin.
     */
    private WeakReference cacheViewBitmap(WeakReference ref, View v, long time) {
        Bitmap bmp = null;
        if (ref != null) {
            bmp = (Bitmap) ref.get();
        }
        if (bmp == null) {
            v.getHitRect(this.scratchRect);
            try {
                bmp = Bitmap.createBitmap(scratchRect.width(),
                        scratchRect.height(),
                        Bitmap.Config.ARGB_8888);
                ref = new WeakReference(bmp);
            } catch (OutOfMemoryError e) {
                //Fail silently if the bitmap cannot be created
                e.printStackTrace();
                bmp = null;
                ref = null;
            } catch (Exception e) {
                //Fail silently if the bitmap cannot be created
                e.printStackTrace();
                bmp = null;
                ref = null;
            }
        } else {
            bmp.eraseColor(0);
        }
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            canvas.translate(-v.getLeft(), -v.getTop());
            drawChild(canvas, v, time);
        }
        return ref;
    }

    /**
     * Keeps the toolbar background bitmap weakly and reloads it from resources when it has been
     * collected or recycled. It returns null if loading throws.
     */
    public Bitmap getToolbarBackground() {
        Bitmap bmp = null;
        if (this.toolbarBitmapRef != null) {
            bmp = (Bitmap) this.toolbarBitmapRef.get();
        }
        if (bmp == null || bmp.isRecycled()) {
            try {
                BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.bk_toolbar);
                bmp = drawable.getBitmap();
                this.toolbarBitmapRef = new WeakReference(bmp);
            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            }
        }
        return bmp;
    }

    protected void setShowingOverlay(boolean flag) {
        if (flag) {
            stateFlags |= SHOWING_OVERLAY_FLAG;
        } else {
            stateFlags &= ~SHOWING_OVERLAY_FLAG;
        }
    }

    void setWallpaperOffset(float offset) {
        this.wallpaperOffset = offset;
    }

    void setScrollPosition(int i) {
        AppWidgetUtils.setScrollX(this, i);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // redrawPending requests one re-alignment of the current page and toolbar children. It is
        // consumed by the first frame that sees it.
        boolean flip = this.redrawPending;
        if (flip) {
            redrawPending = false;
        }

        if (Launcher.showToolbarShadow) {
            drawBackground(canvas);
        }
        // Offsets smaller than 0.00001 in size count as zero, which skips the translate.
        if (wallpaperOffset > 0.00001f || wallpaperOffset < -0.00001f) {
            canvas.translate(wallpaperOffset, 0);
        }

        // With a folder open and no overlay showing, only the folder and any gesture overlay are
        // drawn. With SHOWING_OVERLAY_FLAG set, the pages are drawn as usual.
        if ((stateFlags & FOLDER_OPEN_FLAG) != 0
                && (stateFlags & SHOWING_OVERLAY_FLAG) == 0) {
            drawChild(canvas, folderLayout, getDrawingTime());
            if (this.gestureOverlay != null) {
                this.gestureOverlay.draw(canvas);
            }
        } else {
            int width = getWidth();
            // At rest: not flinging and no page animation pending.
            boolean atRest = scrollState != SCROLL_STATE_FLING && pendingScreen == INVALID_SCREEN;
            long drawingTime = getDrawingTime();
            View widgetView = (View) widgetContainer;

            // Icon page region: the scroll is at or right of page 0, or the search and widget
            // pages cannot be reached.
            if (getScrollX() >= 0 || this.minScreenIndex >= 0) {
                if (atRest) {
                    CellLayout layout;
                    layout = this.getScreen(currentScreen);
                    if (flip && currentScreen >= 0) {
                        layout.realignChildren();
                        toolbar.realignChildren();
                    }
                    if (layout != null) {
                        drawChild(canvas, layout, drawingTime);
                    }
                } else {
                    // draw the two screens visible while scrolling
                    float position = (float) getScrollX() / getWidth();
                    // Draws the two pages straddling the view. Example: scroll X 672 with width
                    // 480 gives position 1.4, so pages 1 and 2 are drawn. At exactly 1.0 only page
                    // 1 is drawn.
                    int leftScreen = (int) position;
                    int rightScreen = leftScreen + 1;
                    int screenCount = getScreenCount();
                    if (leftScreen >= 0 && leftScreen < screenCount) {
                        drawChild(canvas, getScreen(leftScreen), drawingTime);
                    }
                    if (0.0f <= position && position != leftScreen && rightScreen < screenCount) {
                        drawChild(canvas, getScreen(rightScreen), drawingTime);
                    }
                }

            } else {
                boolean alpha = this.searchView.getVisibility() == View.VISIBLE;
                boolean widgetVisible = widgetContainer.isVisibleToUser();
                // Left of page 0. This branch runs when the widget page is hidden, or when the
                // scroll is more than one width left with the search view shown, so the search
                // page blends with its neighbour. Otherwise the widget and page 0 transition below
                // is used.
                if (!widgetVisible || (getScrollX() + width < 0 && alpha)) {
                    if (Launcher.showDimOverlay) {
                        // Dims by how far the scroll is from the search view's left edge. Example:
                        // width 480, search view at -480, scroll X -240 gives -61200/480 = -127,
                        // plus 256 = 129, which dims by 129. At scroll X -480 the value is 256,
                        // which dims by the cap of 140 and is clamped to 255.
                        int alphaValue = ((searchView.getLeft() - getScrollX()) * 255) / width
                                + 256;
                        if (alphaValue > 140) {
                            canvas.drawARGB(140, 0, 0, 0);
                            if (alphaValue > 255) {
                                alphaValue = 255;
                            }
                        } else {
                            canvas.drawARGB(alphaValue, 0, 0, 0);
                        }
                        // When the search page is current, the value is inverted and the roles of
                        // cached view and live view swap. A value of 0 or less draws only the
                        // search view.
                        if (currentScreen == minScreenIndex) {
                            alphaValue = 255 - alphaValue;
                        }
                        if (alphaValue > 0) {
                            View view = widgetVisible ? widgetView : this
                                    .getScreen(0);
                            View showedView = view;
                            View drawView = searchView;
                            if (this.currentScreen == minScreenIndex) {
                                showedView = searchView;
                                drawView = view;
                            }
                            // The shown view is drawn from a bitmap cached on the first frame of
                            // the transition, so paint alpha can fade it. The widget container is
                            // never cached and is drawn live.
                            if (this.pageBitmap == null) {
                                if (showedView != widgetContainer) {
                                    this.leftPageRef = cacheViewBitmap(this.leftPageRef,
                                            showedView, drawingTime);
                                    if (this.leftPageRef != null) {
                                        this.pageBitmap = (Bitmap) this.leftPageRef.get();
                                    }
                                } else {
                                    this.pageBitmap = null;
                                }
                            }
                            if (this.pageBitmap != null) {
                                this.paint.setAlpha(255 - alphaValue);
                                canvas.drawBitmap(this.pageBitmap, showedView.getLeft(),
                                        showedView.getTop(), this.paint);
                                this.paint.setAlpha(255);
                            } else {
                                drawChild(canvas, showedView, drawingTime);
                            }
                            if (widgetVisible && drawView == widgetContainer) {
                                drawChild(canvas, drawView, drawingTime);
                            } else {
                                drawChild(canvas, drawView, drawingTime);
                            }
                        } else {
                            drawChild(canvas, searchView, drawingTime);
                        }
                    } else {
                        // With dimming off, the search view and its neighbour are drawn directly.
                        View drawView = widgetVisible? widgetView : getScreen(0);
                        drawChild(canvas, searchView, drawingTime);
                        drawChild(canvas, drawView, drawingTime);
                    }
                } else {
                    // 水平滑动，在home/widget界面之间切换溢出处理
                    if (!atRest) {
                        drawChild(canvas, widgetView, drawingTime);
                        drawChild(canvas, this.getScreen(0), drawingTime);
                    } else {
                        // 随着滑动距离，widget/home 屏幕逐渐变亮
                        if (wallpaperOffset > 0.00001f && searchView.getVisibility() == View.VISIBLE && Launcher.showDimOverlay) {
                            // The cast truncates wallpaperOffset before the multiply. Example:
                            // offset 120.7 with width 480 gives 120·255/480 = 63.
                            int alphaValue = ((int) wallpaperOffset * 255) / width;
                            if (alphaValue > 140)
                                canvas.drawARGB(140, 0, 0, 0);
                            else
                                canvas.drawARGB(alphaValue, 0, 0, 0);
                            drawChild(canvas, widgetView, drawingTime);
                        } else {
                            drawChild(canvas, widgetView, drawingTime);
                        }
                    }
                }
            }

            if (wallpaperOffset > 0.00001f || wallpaperOffset < -0.00001f) {
                canvas.translate(-wallpaperOffset, 0);
            }
            // The toolbar, indicator and overlay are drawn after translating back, so they stay
            // put while wallpaperOffset shifts the pages.
            if ((stateFlags & HIDE_TOOLBAR_FLAG) == 0) {
                this.drawChild(canvas, toolbar, drawingTime);
            }
            if ((Workspace.stateFlags & HIDE_INDICATOR_FLAG) == 0) {
                this.folderShadow.draw(canvas, widgetAreaHeight, this.getScrollX(),
                        this.getMeasuredWidth());
            }
            if (this.gestureOverlay != null) {
                this.gestureOverlay.draw(canvas);
            }
            // A positive offset reveals the search page left of the widget page. Its cached bitmap
            // is drawn with its right edge offset pixels past the widget view's left edge.
            if ((wallpaperOffset > 0.00001f) && searchView.getVisibility() == View.VISIBLE) {
                this.leftPageRef = this.cacheViewBitmap(this.leftPageRef,
                        this.searchView, drawingTime);
                if (this.leftPageRef != null) {
                    Bitmap bmp = (Bitmap) this.leftPageRef.get();
                    canvas.drawBitmap(bmp, widgetView.getLeft()
                            - searchView.getWidth() + wallpaperOffset,
                            widgetView.getTop(), null);
                }
            }
            // A negative offset slides page 0 in from the right. Its cached bitmap is drawn one
            // page width right of the widget view, moved left by the offset's size.
            if (wallpaperOffset < -0.00001f) {
                this.leftPageRef = this.cacheViewBitmap(this.leftPageRef,
                        this.getScreen(0), drawingTime);
                if (this.leftPageRef != null) {
                    Bitmap bmp = (Bitmap) this.leftPageRef.get();
                    canvas.drawBitmap(bmp, widgetView.getLeft()
                            + getScreen(0).getWidth() + wallpaperOffset, widgetView.getTop(), null);
                }
            }

            // Counts frames, and once a full second has passed shows the count and starts again
            // from zero.
            if (this.showFps && this.fpsView != null) {
                long time = System.currentTimeMillis();
                long timeDiff = time - this.fpsTimestamp;
                if (timeDiff >= 1000) {
                    this.fpsTimestamp = time;
                    this.fpsView.setText(this.fpsFrames + "FPS");
                    this.fpsFrames = 0;
                } else {
                    this.fpsFrames++;
                }
            }

            if (atRest && AppUtils.getSdkVersion()<14) {
                int curPage = launcher.getCurrentScreen();
                View content = getScreen(curPage);

                if (content != null) {
                    // keep redrawing while a screen or search animation is running
                    Animation contentAni = content.getAnimation();

                    if (contentAni != null && contentAni.hasStarted()) {
                        invalidate();
                    } else {
                        Animation searchAni = searchView.getAnimation();
                        if (searchAni != null && searchAni.hasStarted())
                            invalidate();

                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        computeScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Does nothing until ScreenLayout reports its layout computed. Both measure modes must be
    	// EXACTLY, otherwise this throws.
    	if (ScreenLayout.isLayoutComputed()) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        int width = MeasureSpec.getSize(widthMeasureSpec);
	        int mode = MeasureSpec.getMode(widthMeasureSpec);
	        if (mode != MeasureSpec.EXACTLY) {
	            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
	        }
	        int height = MeasureSpec.getSize(heightMeasureSpec);
	        mode = MeasureSpec.getMode(heightMeasureSpec);
	        if (mode != MeasureSpec.EXACTLY) {
	            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
	        }
	
	        // Recomputes the shared ScreenLayout for the new size, using width and height as a
	        // temporary inset override that is cleared right after.
	        if (lastWidth != width || lastHeight != height) {
	            ScreenLayout.setInsetOverride(width, height);
	            if (DeviceConfig.isPad) {
	                ScreenLayout.applyTabletLayout(getContext());
	            } else {
	                ScreenLayout.applyLayout(getContext());
	            }
	            ScreenLayout.clearInsetOverride();
	            cellAreaHeight = height - ScreenLayout.getContentBottom();
	            // Example: a cell area of 700 and a workspace width of 480 give a widget area of
	            // (700 + 480) / 2 = 590.
	            widgetAreaHeight = (cellAreaHeight + ScreenLayout.getWorkspaceWidth()) / 2;
	        }
	        ScreenLayout.fillCellLayout(pendingConfig);
	
	        // Only a real change in cell geometry clears the cached bitmaps and pushes the new
	        // config to the pages, the folder and the widget container's top padding.
	        if (!pendingConfig.equals(config)) {
	            cellAreaHeight = height - ScreenLayout.getContentBottom();
	            widgetAreaHeight = (cellAreaHeight + ScreenLayout.getWorkspaceWidth()) / 2;
	            clearCachedBitmaps();
	            config.copyFrom(pendingConfig);
	            int m = getScreenCount();
	            // Starts at -1 so the toolbar gets the new config along with every page.
	            for (int i = -1; i < m; i++) {
	                getScreen(i).setConfig(config);
	                getScreen(i).realignChildren();
	            }
	            folderLayout.setConfig(config);
	            widgetContainer.setPadding(0, config.topPadding, 0, 0);
	        }
	
	        // mode is the height mode already checked to be EXACTLY, so every child gets an exact
	        // height. Pages and the search view share cellAreaHeight.
	        int innerHeight = MeasureSpec.makeMeasureSpec(cellAreaHeight, mode);
	        int count = getChildCount();
	        for (int i = 0; i < count; i++) {
	            View child = getChildAt(i);
	            if (child instanceof FolderLayout) {
	                child.measure(widthMeasureSpec,
	                        heightMeasureSpec);
	            } else if (child instanceof ToolbarLayout) {
	                // The toolbar takes the strip below the cell area: the full height less
	                // cellAreaHeight.
	                child.measure(widthMeasureSpec,
	                        MeasureSpec.makeMeasureSpec(height - cellAreaHeight, mode));
	            } else if (child == widgetContainer) {
	                child.measure(widthMeasureSpec,
	                        MeasureSpec.makeMeasureSpec(widgetAreaHeight, mode));
	            } else {
	                child.measure(widthMeasureSpec, innerHeight);
	            }
	        }
	
	        // Persists the new size to the home_settings preferences and re-scrolls to
	        // currentScreen at the new width, so the same page stays in view after a size change.
	        if (lastWidth != width || lastHeight != height) {
	            lastWidth = width;
	            lastHeight = height;
	
	            SharedPreferences.Editor spe = launcher.getSharedPreferences("home_settings",
	                    Context.MODE_PRIVATE)
	                    .edit();
	            spe.putInt("mLastWidth", lastWidth);
	            spe.putInt("mLastHeight", lastHeight);
	            spe.commit();
	
	            setHorizontalScrollBarEnabled(false);
	            scrollTo(currentScreen * width, 0);
	            setHorizontalScrollBarEnabled(true);
	            updateScrollLimit((getScreenCount() - 1 - baseScreenIndex) * width);
	        }
    	}
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int screenBoundary = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int x = this.baseScreenIndex * screenBoundary;
        int count = getChildCount();
        int scrollX = getScrollX();
        int width;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child instanceof ToolbarLayout) {
                width = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                left = (screenBoundary - width) / 2;
                top = height - childHeight;
                child.layout(left + scrollX, top,
                        left + scrollX + width, top + childHeight);
            } else if ((child instanceof FolderLayout)) {
                child.layout(scrollX, 0, scrollX + screenBoundary, 0 + height);
            } else {
                if (!((child instanceof CellLayout))
                        && (child.getVisibility() != View.VISIBLE)) {
                    continue;
                }
                width = child.getMeasuredWidth();
                child.layout(x, 0, x + width, 0 + child.getMeasuredHeight());
                x += width;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
    }

    /**
     * Tests the toolbar (-1) first, then each page. x is relative to a page, so each candidate's
     * left is added to reach workspace coordinates. Returns null if nothing contains the point.
     */
    public View getChildAtPoint(int x, int y) {
        int nScreen = getScreenCount();
        Rect rect = this.scratchRect;
        View layout = null;
        for (int i = -1; i < nScreen; i++) {
            layout = getScreen(i);
            layout.getHitRect(rect);
            int left = layout.getLeft();
            if (rect.contains(left + x, y)) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Adds the page offset to the touch point and returns the lowest ViewGroup child whose hit
     * rect holds it, so the toolbar overlapping a page wins over the page. Children are scanned
     * from last to first, and on equal heights the first one found is kept. With a folder open,
     * the folder's current view is returned without a hit test.
     */
    private ChildContainer findChildContainer(int offsetX, int offsetY, int absX, int absY) {
        ChildContainer container = null;
        if ((stateFlags & FOLDER_OPEN_FLAG) != 0) {
            return (ChildContainer) folderLayout.getCurrentView();
        }
        Rect rect = this.scratchRect;
        int m = getChildCount();
        for (int i = m - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (!(child instanceof ViewGroup)){
                continue;
            }
            child.getHitRect(rect);
            if (rect.contains(offsetX + absX, offsetY
                    + absY)) {
                if ((container == null)
                        || (((View) container).getHeight() > child.getHeight())) {
                    container = (ChildContainer) child;
                }
            }
        }
        return container;
    }

    /**
     * Sends a drag touch to DragController with the container under the finger, using the pending
     * page while one is animating. The point is clamped inside the view (y at most height-10, x
     * from 2 to width-2), so a finger at or past an edge still resolves to a container near it.
     * Returns true on ACTION_UP.
     */
    public boolean forwardTouch(MotionEvent event, boolean fromParent) {
        CellLayout layout = getScreen(this.currentScreen);
        if (this.pendingScreen != INVALID_SCREEN) {
            layout = getScreen(this.pendingScreen);
        }
        int curX = (int) event.getX();
        int curY = (int) event.getY();
        if (curY >= getHeight()) {
            curY = getHeight() - 10;
        }
        if (curX >= getWidth()) {
            curX = getWidth() - 2;
        }
        if (curX <= 0) {
            curX = 2;
        }
        ChildContainer container = findChildContainer(layout.getLeft(),
                layout.getTop(), curX, curY);
        DragController dController =DragController.getInstance();

        dController.handleTouch(container, event,
                layout.getLeft(),
                layout.getTop(), fromParent);
        return event.getAction() == MotionEvent.ACTION_UP;
    }

    /**
     * A second finger on an idle, non-edit workspace starts a two-finger gesture and cancels the
     * pending long press.
     */
    private void handlePointerDown(MotionEvent event) {
        if (this.scrollState == SCROLL_STATE_IDLE && !Launcher.isEditMode() && event.getPointerCount() == 2) {
            if (allowLongPress) {
                getCurrentView().cancelLongPress();
                allowLongPress = false;
            }
            scrollState = SCROLL_STATE_MULTITOUCH;
        }
    }

    /**
     * Fires the launcher's two-finger swipe when the fingers are at different heights, their
     * vertical speeds differ more than their horizontal ones, and each moves away from the other.
     * Example: y1 200, y2 500, v1y -300, v2y 400 passes both sign tests. The tracker is cleared
     * after each check.
     */
    private void handleTwoFingerVelocity(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float y1 = event.getY(0);
            float y2 = event.getY(1);
            VelocityTracker tracker = this.velocityTracker;
            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int v1x = (int) tracker.getXVelocity(0);
            int v2x = (int) tracker.getXVelocity(1);
            int v1y = (int) tracker.getYVelocity(0);
            int v2y = (int) tracker.getYVelocity(1);
            if (y1 != y2 && Math.abs(v1x - v2x) < Math.abs(v1y - v2y)
                    && (y2 - y1) * v2y >= 0.0f && (y1 - y2) * v1y >= 0.0f) {
                launcher.handleTwoFingerSwipe();
            }
            tracker.clear();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gestureOverlay != null) {
            gestureOverlay.onTouch(getScrollX(), getScrollY(), event);
        }

        int act = event.getAction();
        this.lastAction = act;

        // Check whether we are in drag state
        if (DragController.getInstance().active) {
            // Past the touch slop the finger drags the icon, which follows it: its long press is
            // cancelled, so the item menu does not open in the middle of the drag.
            if (allowLongPress && (Math.abs(event.getX() - touchX) > touchSlop
                    || Math.abs(event.getY() - touchY) > touchSlop)) {
                allowLongPress = false;
                DragController.getInstance().getDragView().cancelLongPress();
            }
            // On finger up the drag view reference is dropped, and the same event still reaches
            // the drop target below.
            if(act == MotionEvent.ACTION_UP) {
                DragController.getInstance().setDragView(null);
            }
            // Intercept touch events in folder state
            if ((stateFlags & FOLDER_OPEN_FLAG) != 0) {
                return folderLayout.forwardTouch(event, true);
            } else {
                return forwardTouch(event, true);
            }
        }

        // Do not intercept the touch event if we are in widget drag state
        if ((Workspace.stateFlags & Workspace.HAS_DRAG_WIDGET) != 0) {
            switch (act & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    touchX = x;
                    touchY = y;
                    activePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // While ALLOW_DRAG_WIDGET is set, a move past the slop from the down point
                    // calls endDrag on the container.
                    if ((stateFlags & ALLOW_DRAG_WIDGET) != 0) {
                        int findPointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(findPointerIndex);
                        float y = event.getY(findPointerIndex);
                        final int xDiff = (int) Math.abs(x - touchX);
                        final int yDiff = (int) Math.abs(y - touchY);

                        if (xDiff > touchSlop || yDiff > touchSlop) {
                            widgetContainer.endDrag();
                        }
                    }
                    break;
            }
            return false;
        }

        // Once a scroll state is in force, every further move is claimed without re-checking.
        if (act == MotionEvent.ACTION_MOVE && scrollState != SCROLL_STATE_IDLE) {
            return true;
        }

        // Leave the touch to the widget page once it has claimed a vertical move
        if (widgetContainer.isVisibleToUser() &&
                currentScreen == -1 &&
                !(Launcher.isLandscape() ? (act != MotionEvent.ACTION_MOVE || (stateFlags & NO_DRAG_WIDGET_FLAG) == 0)
                : (stateFlags & NO_DRAG_WIDGET_FLAG) == 0)) {
            return false;
        }
        // Only gestures that get this far feed the velocity tracker; onTouchEvent reads it on
        // finger up.
        trackVelocity(event);

        switch (act & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                touchX = x;
                touchY = y;
                activePointerId = event.getPointerId(0);
                allowLongPress = true;
                touchDownX = (int) x;
                // Each new gesture first clears NO_DRAG_WIDGET_FLAG. A down during a running
                // animation then enters FLING so the finger catches the page, unless paging is
                // locked.
                stateFlags &= (~NO_DRAG_WIDGET_FLAG);
                this.scrollState = this.scroller.isFinished() ? SCROLL_STATE_IDLE
                        : SCROLL_STATE_FLING;

                if ((Workspace.stateFlags & LOCK_FLAG) != 0) {
                    this.scrollState = SCROLL_STATE_IDLE;
                }

                if (this.scrollState == SCROLL_STATE_FLING) {
                    // The icon loading flag stays set for a caught fling and is cleared on up or
                    // cancel.
                    IconCache.getInstance(null).setLoading(true);
                } else if (this.scrollState == SCROLL_STATE_IDLE && Launcher.isEditMode() && (stateFlags & FOLDER_CLOSING_FLAG)==0) {
                    CellLayout container = null;
                    int[] xy = null;
                    View dragView = null;
                    TouchState touchState = null;

                    xy = this.tmpPoint;
                    xy[0] = (int) x;
                    xy[1] = (int) y;
                    container = (CellLayout) findChildContainer(
                            getScreen(this.currentScreen).getLeft(),
                            getScreen(this.currentScreen).getTop(),
                            xy[0],
                            xy[1]);
                    if (container != null) {
                        Rect drawRect = scratchRect;
                        container.getHitRect(drawRect);
                        // Converts the point from workspace touch coordinates to the container's
                        // own coordinates, adding the container's scroll Y.
                        xy[0] = xy[0] + getScreen(this.currentScreen).getLeft() - drawRect.left;
                        xy[1] = xy[1] + getScreen(this.currentScreen).getTop() - drawRect.top
                                + container.getScrollY();
                    }
                    if (container != null) {
                        xy[0] = xy[0] / container.getWidth() * container.getWidth()
                                + xy[0] % container.getWidth();
                        int idx = container.pointToCellIndex(xy[0], xy[1]);
                        dragView = container.getCellView(idx);
                        if (dragView != null && dragView instanceof BubbleTextView) {
                            BubbleTextView icon = (BubbleTextView) dragView;
                            // A down inside the emblem-sized area at the icon's top-left is left
                            // to the icon, so no drag starts there.
                            if (xy[0] - icon.getLeft() < icon.getEmblemWidth()
                                    && xy[1] - icon.getTop() < icon.getEmblemHeight()) {
                                return false;
                            }
                            touchState = container.readTouchTag();
                            if (touchState == null) {
                                touchState = container.getTouchState();
                            }
                            DragController.getInstance().setDragView(dragView);
                            touchState.view = dragView;
                            // Start drag item.
                            beginViewDrag(touchState, container);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                final int xDiff = (int) Math.abs(x - touchX);
                // yDiff is positive when the finger has moved up.
                final int yDiff = (int) (touchY - y);
                boolean xPaged = xDiff > touchSlop;
                boolean yPaged = Math.abs(yDiff) > touchSlop;
                // The else branch takes a move only when all of these hold: vertical travel past
                // the slop, the view on a negative index, horizontal travel smaller than vertical
                // (xDiff / yDiff is 0, e.g. 10 / -40), a down above widgetAreaHeight, and the
                // widget container current. Such a move stays with the widget page.
                if ((yDiff <= touchSlop && touchSlop + yDiff >= 0) || this.currentScreen >= 0
                        || xDiff / yDiff != 0 || !(touchY < widgetAreaHeight)
                        || getCurrentView() != widgetContainer) {
                    if (xPaged || yPaged) {
                        View view = getChildAtPoint((int) x, (int) y);

	                    DragController.getInstance().setDragView(null);
                        // A mostly vertical upward swipe on an icon page (more than 60 px up and
                        // under 30 px sideways) hands off to the task view. FOLDER_NARROW then
                        // makes this method claim the rest of the gesture.
                        if (Math.abs(yDiff) > 60 && xDiff < 30 && this.currentScreen >= 0) {
                            if (yDiff > 0) {
                                launcher.captureToTaskView();
                                scrollState = SCROLL_STATE_FOLDER_NARROW;
                            }
                        } else if (xPaged && !DragController.getInstance().active &&
                                view != null && !(view instanceof ToolbarLayout) &&
                                (stateFlags & LOCK_FLAG) == 0) {
                            // On the widget page in portrait, FLING is not set, so the widget page
                            // can keep the gesture.
                            if(currentScreen >= 0 || getCurrentView() != widgetContainer || Launcher.isLandscape()){
                                scrollState = SCROLL_STATE_FLING;
                            }
                            touchX = x;
                            scrollTarget = getScrollX();
                            scrollLeftLimit = this.minScreenIndex * this.getWidth();
                            scrollRightLimit = this.getChildAt(this.getChildCount() - 1)
                                    .getRight() - this.getWidth();
                            lastScrollTime = System.nanoTime() / 1E09F;

                            // Prepares the pages on both sides before they can scroll into view.
                            this.prepareNeighbors(this.currentScreen - 1, this.currentScreen + 1);
                            setSearchFocus(false);
                        }
                        if (allowLongPress) {
                            allowLongPress = false;
                            getCurrentView().cancelLongPress();
                        }
                    }

                    // A downward pull past the slop also cancels the long press.
                    if (y - touchY > touchSlop && allowLongPress) {
                        allowLongPress = false;
                        getCurrentView().cancelLongPress();
                    }
                } else {
                    if (allowLongPress) {
                        allowLongPress = false;
                        widgetContainer.cancelLongPress();
                    }
                    // Prevent widget group view from drag, but allow to scroll
                    stateFlags |= NO_DRAG_WIDGET_FLAG;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (Launcher.isLandscape()) {
                    stateFlags &= (~NO_DRAG_WIDGET_FLAG);
                }
                // A lift that did not page, on an icon page whose layout reports no touch target,
                // goes to the wallpaper as a tap.
                if (this.scrollState != SCROLL_STATE_FLING && currentScreen >= 0 && !getScreen(this.currentScreen).hasTouchTarget()) {
                    int p = event.findPointerIndex(activePointerId);
                    sendWallpaperTap((int) event.getX(p),
                            (int) event.getY(p));
                }
                clearCachedBitmaps();
                this.scrollState = SCROLL_STATE_IDLE;
                IconCache.getInstance(null).setLoading(false);
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                allowLongPress = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                handlePointerDown(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(event);
                break;
            }
        }
        // Claims the gesture for onTouchEvent whenever the scroll state is not IDLE.
        return this.scrollState == SCROLL_STATE_IDLE ? false : true;
    }

    /**
     * Adds this view's on-screen origin to the point before sending COMMAND_TAP to the wallpaper.
     */
    public void sendWallpaperTap(int x, int y) {
        getLocationOnScreen(this.screenLocation);
        if (wallpaperManager != null) {
            IBinder windowToken = this.getWindowToken();
            int[] values = this.screenLocation;
            wallpaperManager.sendWallpaperCommand(windowToken,
                    WallpaperManager.COMMAND_TAP,
                    x + values[0],
                    y + values[1],
                    0,
                    null);
        }
    }

    private void handlePointerUp(MotionEvent ev) {
        // The pointer index is packed into the action bits and extracted with the standard mask
        // and shift.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = ev.getX(newPointerIndex);
            touchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            // Velocity samples from the lifted finger are dropped so they do not mix with the new
            // one's.
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    @Override
    public void focusableViewAvailable(View focused) {
        View current = getCurrentView();
        for (View view = focused; view != current; view = (View) view.getParent()) {
            if (view == this) {
                return;
            }
            if (!(view.getParent() instanceof View)) {
                return;
            }
        }
        super.focusableViewAvailable(focused);
    }

    /**
     * Orders the pair and clamps it to 0..last page, so the search and widget pages are never
     * touched. Example: (-1, 1) prepares pages 0 and 1. In edit mode each page enters edit mode;
     * otherwise invalidateUnattachedIcons runs on it.
     */
    void prepareNeighbors(int l, int r) {
        if (l > r) {
            int k = l;
            l = r;
            r = k;
        }
        l = Math.max(l, 0);
        r = Math.min(r, getScreenCount() - 1);

        for (int i = l; i <= r; i++) {
            if (Launcher.isEditMode()) {
                getScreen(i).enterEditMode();
            } else {
                getScreen(i).invalidateUnattachedIcons();
            }
        }
    }

    /**
     * Drops the cached page bitmaps and turns off child drawing caches from child 2 (the toolbar)
     * onward, casting each to CellLayout. destroyIconCaches then runs on pages 1 through count-2
     * except the current one; for example, with 5 pages and current 2, pages 1 and 3.
     */
    void clearCachedBitmaps() {
        this.leftPageRef = null;
        this.pageBitmap = null;

        int m = getChildCount();
        for (int i = 2; i < m; i++) {
            ((CellLayout) getChildAt(i))
                    .setChildrenDrawnWithCacheEnabled(false);
        }

        int n = getScreenCount() - 1;
        for (int j = 1; j < n; j++) {
            if (j != currentScreen)
                getScreen(j).destroyIconCaches();
        }
    }


    /**
     * Empties the toolbar and every page of their cells.
     */
    void refreshAllViews() {
        // The folder panel's state is held only while a folder is open.
        if ((stateFlags & FOLDER_OPEN_FLAG) != 0) {
            this.folderLayout.clearState();
        }
        this.toolbar.removeAllCells();
        int n = getScreenCount();
        for (int i = 0; i < n; i++) {
            getScreen(i)
                    .removeAllCells();
        }
    }

    void finishFolderLayout() {
        this.folderLayout.prepareForClose();
    }

    /**
     * Puts the current icon page, if one is shown, and the toolbar into edit mode.
     */
    void releaseCurrentPage() {
        if (currentScreen >= 0) {
            getScreen(this.currentScreen).enterEditMode();
        }
        toolbar.enterEditMode();
    }

    void resetMinScreen() {
        this.minScreenIndex = this.baseScreenIndex;
    }

    /**
     * Restricts paging to icon pages and scrolls to page 0 if the view is now left of it.
     */
    void clampMinScreen() {
        this.minScreenIndex = 0;
        if (this.currentScreen < this.minScreenIndex) {
            scrollToPage(this.minScreenIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    // A running scroll toward the search or widget side, with widgets shown, is
                    // left to finish and only the state goes idle. Any other running scroll is
                    // stopped so the finger catches the page.
                    if (scroller.getFinalX() < 0 &&
                            widgetContainer.isVisibleToUser()) {
                        scrollState = SCROLL_STATE_IDLE;
                        IconCache.getInstance(null).setLoading(false);
                    } else {
                        scroller.abortAnimation();
                    }
                }
                touchX = ev.getX();
                activePointerId = ev.getPointerId(0);

                if (scrollState == SCROLL_STATE_FLING) {
                    prepareNeighbors(currentScreen - 1, currentScreen + 1);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (scrollState == SCROLL_STATE_FLING) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float dx = touchX - x;
                    touchX = x;
                    if (dx == 0) {
                        awakenScrollBars();
                        break;
                    }
                    // dx < 0 means the finger moved right, so the view scrolls left. Inside the
                    // limit the move is capped at the limit; at or past it the pull runs at half
                    // rate, and only when minScreenIndex is 0 or above, or -1 with the widget page
                    // shown.
                    if (dx < 0) {
                        final float f = scrollLeftLimit - scrollTarget;
                        if (f < 0) {
                            scrollTarget += Math.max(f, dx);
                        } else if (this.minScreenIndex >= 0 || this.minScreenIndex == -1 && widgetContainer.isVisibleToUser()) {
                            scrollTarget += Math.min(f, dx) / 2;
                        }
                    } else {
                        final float f = scrollRightLimit - scrollTarget;
                        // At or past the right limit the pull also runs at half rate. Example: dx
                        // 40 past the limit moves scrollTarget by 20.
                        final float trd = f > 0 ? Math.min(f, dx) : Math.max(f, dx) / 2;
                        scrollTarget += trd;
                    }
                    lastScrollTime = System.nanoTime() / 1E09F;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (scrollState == SCROLL_STATE_FLING) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    final int width = getWidth();
                    int x = getScrollX();
                    // If the finger travelled more than flingThreshold while the scroll still sits
                    // exactly on a page boundary, the travel is added to x so the page choice
                    // reflects the drag. Example: width 480, x 480, down at 300, up at 100: x
                    // becomes 680. Only the left limit clamps it.
                    if (touchDownX >= 0) {
                        if (Math.abs(touchDownX - (int) ev.getX()) > flingThreshold) {
                            if (x % width == 0) {
                                x = x + (touchDownX - (int) ev.getX());
                                if (x < scrollLeftLimit) {
                                    x = scrollLeftLimit;
                                }
                            }
                        }
                    }
                    // Integer division truncates toward zero. So a rightward fling at x -100 moves
                    // from 0 to -1, and a leftward or still lift at any positive x moves one page
                    // right. Example: x 500, width 480, velocity -800 gives page 2; velocity +800
                    // keeps page 1.
                    int whichScreen = x / width;
                    if (velocityX > 0) {
                        if (x < 0) {
                            whichScreen--;
                        }
                    } else if (x > 0) {
                        whichScreen++;
                    }
                    // The scroll is moved to x first so flingToPage animates from it.
                    AppWidgetUtils.setScrollX(this, x);
                    flingToPage(whichScreen, velocityX);
                }
                // The state goes idle here only when the finger travelled more than 80 px.
                if (touchDownX >= 0) {
                    if (Math.abs(touchDownX - (int) ev.getX()) > 80) {
                        scrollState = SCROLL_STATE_IDLE;
                        IconCache.getInstance(null).setLoading(false);
                    }
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_FLING) {
                    final int width = getWidth();
                    // Returns to the nearest page. Example: width 480, scroll X 700 gives (700 +
                    // 240) / 480 = page 1.
                    animateToPage((getScrollX() + width / 2) / width, 0, true);
                    IconCache.getInstance(null).setLoading(false);
                }
                scrollState = SCROLL_STATE_IDLE;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                handlePointerDown(ev);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger in a two-finger gesture on a desktop page checks for the
                // two-finger swipe; otherwise the active pointer is handed over.
                if (scrollState == SCROLL_STATE_MULTITOUCH) {
                    final CellLayout cl = getScreen(this.currentScreen);
                    if (cl instanceof DesktopLayout) {
                        handleTwoFingerVelocity(ev);
                    }
                } else {
                    handlePointerUp(ev);
                }
                break;
        }
        // Always consumes the event, so once intercepted the whole gesture stays here.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Moves one page in the direction of direction, but only when no animation is running and that
     * page is not already the pending target.
     */
    boolean scrollToAdjacent(CellLayout layout, int direction) {
        boolean result = false;
        int curIndex = this.currentScreen;
        // show the limit toast at most every 10 seconds
        int nextIndex = curIndex + direction;
        if (nextIndex >= maxScreenCount) {
            if (lastToastTime + 10000 < System.currentTimeMillis()) {
                lastToastTime = System.currentTimeMillis();
                Toast toast = Toast.makeText(launcher,
                        R.string.tips_max_screen_limit,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        curIndex = nextIndex;
        int count = getScreenCount();
        // Example: on page 2 with 4 pages, direction +1 scrolls to page 3 and returns true;
        // direction +2 gives 4, past the end, so nothing moves and false is returned.
        if ((curIndex >= 0) && (curIndex < count) && (this.scroller.isFinished()) &&
                ((this.pendingScreen == INVALID_SCREEN) || (this.pendingScreen != curIndex))) {
            scrollToPage(curIndex);
            result = true;
        }
        return result;
    }

    void setLockFlag(boolean lock) {
        if (lock) {
            stateFlags |= LOCK_FLAG;
        } else {
            stateFlags &= ~LOCK_FLAG;
        }
    }

    /**
     * Runs r after the animation. If the scroller has already finished, r is posted now; otherwise
     * computeScroll posts it once the page settles. A newer call replaces an r still waiting.
     */
    void scrollToPageThen(int whichScreen, int velocity, boolean settle, Runnable r) {
        this.animateToPage(whichScreen, velocity, settle);
        if (scroller.isFinished()) {
            post(r);
        } else {
            this.pendingRunnable = r;
        }
    }

    void scrollToPage(int whichScreen) {
        animateToPage(whichScreen, 0, false);
    }

    private void flingToPage(int whichScreen, int velocity) {
        animateToPage(whichScreen, velocity, true);
    }

    /**
     * Clamps the target, prepares every page between the current and target pages, marks the
     * target pending and starts the scroller. The duration is 400 ms per page width, kept between
     * 200 and 800 ms. Example: a quarter page takes 200, one page 400, three pages 800.
     */
    private void animateToPage(int whichScreen, int velocity, boolean settle) {
        whichScreen = Math.max(minScreenIndex, Math.min(whichScreen, getScreenCount() - 1));
        prepareNeighbors(currentScreen, whichScreen);
        this.pendingScreen = whichScreen;
        scheduleUpdate();

        final int width = getWidth();
        final float delta = whichScreen * width - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // A settle passes the fling velocity to the interpolator; a plain scroll resets it.
        if (settle) {
            scrollInterpolator.setVelocity(velocity);
        } else {
            scrollInterpolator.reset();
        }

        int duration = (int) (Math.abs(delta) / width * 400);

        if (duration < 200) {
            duration = 200;
        } else if (duration > 800) {
            duration = 800;
        }
        awakenScrollBars(duration);
        scroller.startScroll(getScrollX(), 0, (int) delta, 0, duration);
        invalidate();
        setSearchFocus(false);
    }

    /**
     * Starts dragging touchState.view in touch mode only. It moves to page 0 if on the search or
     * widget page, prepares a closing folder, puts the source page, the toolbar and a trailing
     * empty page into edit mode, then hands the view to the DragController.
     */
    void beginViewDrag(TouchState touchState, View v) {
        final View view = touchState.view;
        if (view.isInTouchMode()) {
            if (currentScreen < 0) {
                scrollToPage(0);
            }
            if ((stateFlags & FOLDER_OPEN_FLAG) != 0) {
                folderLayout.prepareForClose();
            }
            if (currentScreen >= 0) {
                getScreen(this.currentScreen).enterEditMode();
            }
            toolbar.enterEditMode();
            // An empty page at the end, shaking like the others, takes a drag to a new page.
            ensureTrailingScreen();
            getScreen(getScreenCount() - 1).enterEditMode();
            this.touchState = touchState;
            // A drag starting from the search or widget page counts as starting on page 0.
            this.touchState.sourceScreen = currentScreen < 0 ? 0 : currentScreen;

            CellLayout cellLayout = (CellLayout) v;
            cellLayout.markChildAsNew(view);
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();

            int[] offset = { 0, 0 };
            this.getLocationInWindow(offset);
            // Desktop pages and folders get FLAG_SPREAD on top of FLAG_DEFAULT; other layouts,
            // such as the toolbar, get only FLAG_DEFAULT.
            if ((cellLayout instanceof DesktopLayout)
                    || (view.getTag() instanceof FolderInfo)) {
                dragController
                        .startDrag(
                                view,
                                cellLayout,
                                lp.cellX,
                                lp.cellY,
                                view.getTag(),
                                DragController.FLAG_DEFAULT | DragController.FLAG_SPREAD);
            } else {
                dragController
                        .startDrag(
                                view,
                                cellLayout,
                                lp.cellX,
                                lp.cellY,
                                view.getTag(),
                                DragController.FLAG_DEFAULT);
            }
            invalidate();
            // Keeps paging on icon pages for the rest of the drag; resetMinScreen undoes this.
            this.minScreenIndex = 0;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentScreen = currentScreen;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // -1 is the SavedState default and is read as no saved page, so a saved -1 leaves
        // currentScreen unchanged.
        if (savedState.currentScreen != -1) {
            currentScreen = savedState.currentScreen;
        }
    }

    /**
     * Writes the item's position only when its screen or cell changed, and always for a folder.
     * Views without a tag are ignored.
     */
    public void recordItemPosition(View view, CellLayout layout, int screen) {
        ItemInfo info = (ItemInfo) view.getTag();
        if (info == null) {
            return;
        }
        int cellPos = layout.getCellIndex(view);
        if (info.getScreen() != screen ||
                info.getCell() != cellPos ||
                (info instanceof FolderInfo)) {
            info.setScreen(screen);
            info.setCell(cellPos);
            LauncherModel.saveItemPosition(launcher, info);
        }
    }

    /**
     * Screen numbers: children 0 to 2 map to stored screen 0, so the toolbar is 0, and page n
     * (child n+3) maps to n+1. With saveAll false only views flagged isNew are written, and the
     * flag is cleared. Every folder icon is refreshed either way.
     */
    public void saveAllItemPositions(boolean saveAll) {
        for (int v = 0; v < getChildCount(); ++v) {
            if (getChildAt(v) instanceof CellLayout) {
                CellLayout layout = (CellLayout) getChildAt(v);
                for (int i = 0; i < layout.getChildCount(); ++i) {
                    View child = layout.getChildAt(i);
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                    if (saveAll || (!saveAll) && lp.isNew) {
                        recordItemPosition(child, layout, (v<2 ? 0 : v-3+1));
                        lp.isNew = false;
                    }
                    if (child.getTag() instanceof FolderInfo) {
                        if (child.getParent() instanceof ToolbarLayout) {
                            IconCache.getInstance(null).loadIcon((BubbleTextView)child, false);
                        }
                        FolderInfo folderInfo = (FolderInfo) child.getTag();
                        folderInfo.updateIcon();
                    }

                }
            }
        }
    }

    /**
     * Also finds the folder view in the parent when the constructor did not find it, and gives it
     * the launcher.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        if (this.folderLayout == null) {
            this.folderLayout = ((FolderLayout) (((ViewGroup) getParent()).findViewById(R.id.folder)));
        }
        this.folderLayout.setLauncher(launcher);
    }

    public Launcher getLauncher() {
        return this.launcher;
    }

    /**
     * Example: with widgets and search shown the base is -2; with only one of them, -1; with
     * neither, 0. minScreenIndex follows the same value.
     */
    private void updateBaseScreen() {
        int curIndex = 0;
        if (widgetContainer.isVisibleToUser()) {
            curIndex = -1;
        }
        if (searchView.getVisibility() == View.VISIBLE) {
            curIndex--;
        }
        this.baseScreenIndex = curIndex;
        this.minScreenIndex = curIndex;
    }

    public boolean isSearchVisible() {
        return searchView.getVisibility() == View.VISIBLE;
    }

    /**
     * 0 is View.VISIBLE, so nothing happens when the visibility already matches. After a change
     * the allowed range is recomputed and a current page left of the new minimum is scrolled into
     * range.
     */
    public void setSearchEnabled(boolean enable) {
        if ((searchView.getVisibility() == 0) != enable) {
            searchView.setVisibility(enable ? View.VISIBLE : View.GONE);
            folderShadow.setSearchVisible(enable);
            updateBaseScreen();
            this.snapToMinScreen();
            updateIndicator();
            invalidate();
        }
    }

    public void setWidgetEnabled(boolean enable) {
        if (widgetContainer.isVisibleToUser() != enable) {
            widgetContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
            this.folderShadow.setWidgetVisible(enable);
            updateBaseScreen();
        }
    }

    private void snapToMinScreen() {
        if (currentScreen < minScreenIndex) {
            scrollToPage(minScreenIndex);
        }
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public boolean isLongPressAllowed() {
        return allowLongPress;
    }

    /**
     * True only when no animation runs and scroll X is an exact multiple of the width.
     */
    public boolean isAtRest() {
        return (isScrollFinished()) && (getScrollX() % getWidth() == 0);
    }

    public void setAllowLongPress(boolean allowed) {
        allowLongPress = allowed;
    }

    /**
     * For each MAIN item with a component, matching entries in apps are those with the
     * same component or, for shortcuts, the same package. Type 4 hides the item. Type 1 shows it
     * again with the new title and icon and removes the entry from the list. Any other type
     * removes the item from the screens and deletes it. Touched layouts are re-arranged once at
     * the end.
     */
    void removeMatchingShortcuts(ArrayList apps) {
        AppListEntry appInfo = null;
        ArrayList items = dataModel.getAtomItems();
        ArrayList layouts = new ArrayList();

        Iterator itemIterator = items.iterator();
        AtomItemInfo atomInfo;
        Intent intent;
        ComponentName component;
        while (itemIterator.hasNext()) {
            ItemInfo item = (ItemInfo) itemIterator.next();
            // Widgets and folders have no app of their own.
            if (!(item instanceof AtomItemInfo))
                continue;
            atomInfo = (AtomItemInfo) item;
            intent = atomInfo.getIntent();
            component = intent.getComponent();
            if ((!("android.intent.action.MAIN".equals(intent.getAction())))
                    || (component == null))
                continue;
            for (int m = 0; m < apps.size(); m++) {
                appInfo = (AppListEntry) apps.get(m);
                ComponentName appComponent = appInfo
                        .getComponentName();
                if ((appComponent != null)
                        && ((appComponent.equals(component)) || (((atomInfo instanceof ShortcutInfo)) && (appComponent
                                .getPackageName().equals(
                                        component.getPackageName()))))) {
                    if (appInfo.getType() == 4) {
                        atomInfo.setHidden(true);
                        appInfo.setType(0);
                    } else if (appInfo.getType() == 1) {
                        atomInfo.setTitle(appInfo.getTitle());
                        atomInfo.setHidden(false);
                        // Removing the entry shifts later entries down, so m steps back to avoid
                        // skipping the next one.
                        if (apps.remove(appInfo))
                            --m;
                        appInfo.setType(0);
                        if (atomInfo.isBound()) {
                            // The type was set to 0 just above, so setIconState receives 0.
                            atomInfo.setIconState(appInfo.getType());
                            atomInfo.getIconHolder().refresh();

                        }
                    } else {
                        // Touched layouts are collected in layouts and re-arranged once after the
                        // loop.
                        removeItemFromScreens(atomInfo, layouts);
                        dataModel.deleteItem(atomInfo);
                    }
                }
            }
        }

        Iterator layoutIterator = layouts.iterator();
        while (layoutIterator.hasNext()) {
            CellLayout layout = (CellLayout) layoutIterator.next();
            layout.arrangeAll();
            layout.requestLayout();
            layout.invalidate();
        }
    }

    /**
     * For each app item launched by an explicit MAIN intent, every entry in apps with the same
     * component updates its icon state and writes the item back through the store. Unlike
     * removeMatchingShortcuts, nothing is removed and packages are not matched.
     */
    void updateAppInfo(ArrayList apps) {
        ArrayList items = dataModel.getAppItems();

        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ItemInfo item = (ItemInfo) iterator.next();
            Intent intent = item.getIntent();
            ComponentName component = intent.getComponent();
            if ((!("android.intent.action.MAIN".equals(intent.getAction())))
                    || (component == null)) {
                continue;
            }
            int nCount = apps.size();
            for (int i = 0; i < nCount; i++) {
                AppListEntry appInfo = (AppListEntry) apps.get(i);
                ComponentName appComponent = appInfo.getComponentName();
                if (appComponent == null || !appComponent.equals(component)) {
                    continue;
                }
                item.updateIconState(appInfo.getType(), true);
                dataModel.updateItem(item, true, true);
            }
        }
    }

    /**
     * Marks each item's icon dirty and makes each of its views drop its drawing cache and redraw.
     * Null items and items without views are skipped. An open folder is redrawn as well.
     */
    void refreshItems(HashSet items) {
        boolean folderOpen = launcher.isFolderOpen();
        if (folderOpen) {
            this.folderLayout.invalidate();
        }
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ItemInfo infoItem = (ItemInfo) iterator.next();
            if (infoItem == null) {
                continue;
            }
            infoItem.setIconDirty(true);
            ArrayList views = infoItem.getViews();
            if (views == null) {
                continue;
            }
            Iterator iViews = views.iterator();
            while (iViews.hasNext()) {
                View view = (View) iViews.next();
                view.destroyDrawingCache();
                view.postInvalidate();
            }
        }
    }

    /**
     * An item already queued is ignored. Each new item increments the count, which goes into arg1,
     * and sends a message carrying the whole set 100 ms later.
     */
    void queueItemUpdate(ItemInfo item) {
        if (pendingItems.contains(item)) {
            return;
        }
        pendingItemCount++;
        pendingItems.add(item);
        Message msg = Message.obtain(this.workspaceHandler, MSG_REFRESH_ITEMS,
                pendingItemCount, 0, pendingItems);
        this.workspaceHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Updates positions in memory only, without saving, using the same screen numbering as
     * saveAllItemPositions. Views without a tag or with a cell index below 0 are left alone.
     */
    public void updateItemPositions() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) v;
                for (int j = 0; j < cellLayout.getChildCount(); j++) {
                    View vchild = cellLayout.getChildAt(j);
                    ItemInfo info = (ItemInfo) vchild.getTag();
                    if (info ==null) {
                        continue;
                    }
                    int screen = (i < 2 ? 0 : i - 3 + 1);
                    int cell = cellLayout.getCellIndex(vchild);
                    if (cell >= 0) {
                        info.setScreen(screen);
                        info.setCell(cell);
                    }
                }
            }
        }
    }

    /**
     * Takes every cell view off every page, page by page, into orphanViews. Each page gives up its
     * cell 0 as many times as it had cell children.
     */
    public void collectOrphanViews()
    {
        orphanViews.clear();
        int nScreen = getScreenCount();
        for (int i = 0; i < nScreen; i++) {
            CellLayout c = getScreen(i);
            int childCount = c.getCellChildCount();
            while (childCount > 0) {
                --childCount;
                View child = c.getCellView(0);
                c.removeChildView(child);
                orphanViews.add(child);
            }
        }
    }

    /**
     * Runs only when collectOrphanViews left views to sort. With a FolderSort, folders' dirty
     * flags are cleared before sorting.
     */
    public void sortItems(ItemSorter sorter)
    {
        if (this.orphanViews.size() <= 0) {
            return;
        }

        ArrayList items = new ArrayList();
        for (int i = 0; i < orphanViews.size(); i++) {
            ItemInfo info = (ItemInfo) ((View) orphanViews.get(i)).getTag();
            if (info instanceof FolderInfo && sorter instanceof FolderSort) {
                info.setDirty(false);
            }
            items.add((SortableItem) ((View) orphanViews.get(i)).getTag());
        }

        applySortOrder(sorter, items);
    }

    /**
     * After sorting, position i is matched with the first view at i or later whose tag equals
     * items[i], and the two are swapped. Example: views A,B,C sorted as C,A,B: i=0 swaps C in to
     * give C,B,A; i=1 gives C,A,B; i=2 finds B in place.
     */
    private void applySortOrder(ItemSorter sorter, ArrayList items) {
        int i;
        // A ShortcutSort first resets the order of every app item.
        if (sorter instanceof ShortcutSort) {
            for ( i = 0; i < orphanViews.size(); i++) {
                ItemInfo info = (ItemInfo) ((View) orphanViews.get(i)).getTag();
                if (!(info instanceof AtomItemInfo)) {
                    continue;
                }
                ((AtomItemInfo) info).resetOrder();
            }
        }
        sorter.sort(items);
        for (i = 0; i < items.size(); i++) {
            for (int j = i; j < orphanViews.size(); j++) {
                View v = (View) orphanViews.get(j);
                if (!((SortableItem) items.get(i)).equals(v.getTag())) {
                    continue;
                }
                orphanViews.set(j, orphanViews.get(i));
                orphanViews.set(i, v);
                break;
            }
        }

        // Folders then sort their own contents with the same sorter and are marked dirty.
        for (i = 0; i < orphanViews.size(); i++) {
            ItemInfo info = (ItemInfo) ((View) orphanViews.get(i)).getTag();
            if (info instanceof FolderInfo) {
                ((FolderInfo) info).sortWith(sorter);
                info.setDirty(true);
            }
        }
    }

    /**
     * Puts orphan views back in list order, filling from page 0 and moving forward, adding pages
     * as needed. It stops when no page can be added, saves each position and then removes empty
     * pages.
     */
    public void relayoutPending() {
        int oSize = orphanViews.size();
        int fromIndex = 0;
        for (int i = 0; i < oSize; i++)
        {
            View v = (View) orphanViews.get(i);

            int[] next = findOrCreateEmptyCell(fromIndex);
            if (next[0] <= INVALID_SCREEN) {
                break;
            }
            fromIndex = next[0];
            int j = next[1];

            CellLayout cellLayout = getScreen(fromIndex);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            lp.rank = j;
            cellLayout.addChild(v, j, true);
            if ((cellLayout instanceof ToolbarLayout))
                cellLayout.arrangeAll();
            ItemInfo info = (ItemInfo) v.getTag();
            info.setCell(lp.rank);
            // The stored screen is the page index plus one, the numbering saveAllItemPositions
            // uses.
            info.setScreen(fromIndex + 1);
            LauncherModel.saveItemPosition(launcher, info);
        }
        removeEmptyScreens();
    }

    /**
     * During a drag from a desktop page, with no folder open and no scroll running, a reading of
     * values[2] outside ±24.5 queues MSG_TILT_SCROLL 350 ms later and disarms further tilts.
     * Example: 30 gives arg1 1, -40 gives -1, and 120 leaves arg1 at 0.
     */
    public void handleRotation(SensorEvent event) {
        DragController dctl = DragController.getInstance();
        if ((dctl.active)
                && ((dctl.getDragView().getParent() instanceof DesktopLayout))
                && (!launcher.isFolderOpen()) && (scroller.isFinished())) {
            float angle = event.values[2];
            if ((!(angle >= -24.5F) || !(angle <= 24.5F)) && (sensorArmed)) {
                Message msg = new Message();
                sensorArmed = false;
                if ((angle > 24.5F) && (angle <= 90.0F))
                    msg.arg1 = 1;
                else if ((angle <= -24.5F) && (angle > -90.0F))
                    msg.arg1 = -1;

                msg.what = MSG_TILT_SCROLL;
                this.workspaceHandler.sendMessageDelayed(msg, 350L);
            }
        }
    }

    /**
     * Adds a red, non-focusable TextView at the top of the window for the frame counter in
     * dispatchDraw.
     */
    final void showFpsOverlay(Context c) {
        if (c != null) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            fpsView = new TextView(getContext());
            fpsView.setTextColor(Color.RED);
            wm.addView(fpsView, params);
        }
    }

    /**
     * For an item in a folder, the item leaves the folder, through the open folder view if that
     * folder is showing. A folder emptied this way is deleted and its icons are removed from their
     * parents; otherwise the folder is saved. For an item outside a folder, its views leave their
     * CellLayouts, and views in widget layouts go through removeItem.
     */
    private void removeItemFromScreens( AtomItemInfo item,
                                        ArrayList layouts) {

        FolderInfo folderInfo = dataModel.findFolderOf(item);

        if (folderInfo != null) {
            if(launcher.isFolderOpen() && folderLayout.getFolderInfo() == folderInfo) {
                folderLayout.removeInfoViews(item);
            } else
                folderInfo.removeItem(item);


            if (folderInfo.getItemCount() <= 0) {
                if (dataModel.deleteFolder(folderInfo)) {
                    ArrayList views = folderInfo.getViews();
                    if (views != null) {
                        Iterator iterator = views.iterator();
                        while (iterator.hasNext()) {
                            View view = (View) iterator.next();
                            View parent = (View) view.getParent();
                            // A folder icon whose parent is not a CellLayout is treated as sitting
                            // in a FolderLayout and removed there.
                            if ((parent != null) && (!(parent instanceof CellLayout))) {
                                ((FolderLayout) parent).removeItemView(
                                        item, parent);
                                continue;
                            }

                            CellLayout layout = (CellLayout) parent;
                            if (layout != null) {
                                if (!(layouts.contains(layout)))
                                    layouts.add(layout);
                                layout.removeChildView(view);
                            }
                        }
                    }
                }
            } else {
                dataModel.updateItem(folderInfo, false, true);
            }
        } else {
            ArrayList views = item.getViews();
            if (views != null) {
                Iterator viewIterator = views.iterator();
                while (viewIterator.hasNext()) {
                    View view = (View) viewIterator.next();
                    CellLayout layout = null;
                    View parent = (View) view.getParent();
                    if ((parent instanceof CellLayout)) {
                        layout = (CellLayout) parent;
                        if (layout == null) {
                            continue;
                        }
                        if (!(layouts.contains(layout)))
                            layouts.add(layout);
                        layout.removeChildView(view);
                        continue;
                    }
                    // Views in a widget layout go through removeItem, which also deletes the item
                    // from the store; views anywhere else are skipped.
                    if (!((parent instanceof WidgetGroupLayout))
                            && (!((parent instanceof WidgetScrollLayout)))) {
                        continue;
                    }
                    removeItem(view);
                }
            }
        }
    }

    /**
     * Removes each item from the screens, re-arranges each touched layout once, then removes empty
     * pages.
     */
    void removeItems(ArrayList items) {
        if (items == null) {
            return;
        }

        ArrayList layouts = new ArrayList();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            AtomItemInfo item = (AtomItemInfo) iterator.next();
            removeItemFromScreens(item, layouts);
        }

        Iterator layoutIterator = layouts.iterator();
        while (layoutIterator.hasNext()) {
            CellLayout c = (CellLayout) layoutIterator.next();
            c.arrangeAll();
            c.requestLayout();
            c.invalidate();
        }

        removeEmptyScreens();
    }

    /**
     * Adds each item at the next free cell from screen on, adding screens as needed, and stops
     * when no more screens can be added.
     */
    void addItemsToScreen(ArrayList items, int screen) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            AtomItemInfo item = (AtomItemInfo) iterator.next();
            int[] emptyPos = findOrCreateEmptyCell(screen);
            if (emptyPos[0] <= INVALID_SCREEN) {
                break;
            }
            screen = emptyPos[0];
            int cell = emptyPos[1];

            CellLayout cellLayout = getScreen(screen);
            // The stored screen is the page index plus one.
            item.setScreen(screen + 1);
            item.setCell(cell);

            View view = launcher.inflateAppView(R.layout.application, cellLayout,
                    item);
            cellLayout.addChild(view, cell, true);
            setChildViewListener(view);
            // Screen -1 is the toolbar, which needs an explicit re-arrange after an add, as in
            // placeItem.
            if (screen == -1) {
                getScreen(screen).arrangeAll();
            }
        }
        removeEmptyScreens();
    }

    /**
     * Sends MSG_SCROLL_UPDATE 100 ms later. Each call sends a separate message.
     */
    final void scheduleUpdate() {
        Message msg = new Message();
        msg.what = MSG_SCROLL_UPDATE;
        workspaceHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Reports idle once the scroll rests on a page boundary with no animation, when the state is
     * idle or the last action was not a move; the indicator is then updated and a redraw posted.
     * While a paging move is still in progress at a boundary, it waits 5 such calls. A zero width
     * counts as idle.
     */
    final boolean isIdleAtPage() {
        boolean result = true;
        if (getWidth() != 0) {
            int scrollX = getScrollX();
            if (scroller.isFinished() && scrollState == SCROLL_STATE_IDLE && scrollX % getWidth() == 0) {
                updateIndicator();
                postInvalidate();
                idleFrames = 0;
            } else if (scroller.isFinished() && lastAction != MotionEvent.ACTION_MOVE && scrollX % getWidth() == 0) {
                updateIndicator();
                postInvalidate();
                idleFrames = 0;
            } else if (scroller.isFinished() && scrollState == SCROLL_STATE_FLING
                    && lastAction == MotionEvent.ACTION_MOVE && scrollX % getWidth() == 0) {
                idleFrames++;
                if (idleFrames >= 5) {
                    updateIndicator();
                    postInvalidate();
                    idleFrames = 0;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Paints the toolbar background stretched across the bottom of the display at the current
     * scroll, using display metrics rather than this view's size.
     */
    public void drawBackground(Canvas canvas) {
        Bitmap bmp = getToolbarBackground();
        if (bmp != null) {
            DisplayMetrics dm = launcher.getResources()
                    .getDisplayMetrics();
            int scrollX = getScrollX();
            final int offset = bmp.getHeight();
            canvas.drawBitmap(bmp, null,
                    new Rect(scrollX, dm.heightPixels - offset,
                            dm.widthPixels + scrollX, dm.heightPixels),
                    paint);
        }
    }

    public WidgetContainer getWidgetContainer() {
        return widgetContainer;
    }

    /** The page shown, kept across re-creation of the activity. */
    static class SavedState extends BaseSavedState {
        int currentScreen = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentScreen = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentScreen);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
