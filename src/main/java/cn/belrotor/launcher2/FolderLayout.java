/*
 * Draws and drives a launcher folder that opens as a panel between two halves of a background
 * snapshot, with a pointer arrow aimed at the icon it came from, and lays its items out on
 * horizontally paged cell layouts. open() records the anchor and drag state, then calls
 * layoutFolder() to compute the panel, arrow and title geometry, then rebuildItems() to fill the
 * pages. dispatchDraw() uses animValue to animate the split both ways: state 2 is open, 1 is
 * closing, 0 is hidden, and close() with a callback starts the reverse run. Touch, long-press and
 * drop handlers share the hoverTop/hoverBottom band: anything outside it counts as outside the
 * folder, where a drag moves an item back to the workspace or a tap closes the folder.
 * clearState() must follow a close, because it frees the bitmaps handed to open() and removes the
 * pages.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import cn.belrotor.launcher2.garden.ScrollContainer;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.util.AppWidgetUtils;
import cn.belrotor.launcher2.util.BitmapLoader;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.SingleEdit;

import java.util.ArrayList;
import java.util.Iterator;

import mobi.espier.launcher6.R;

public class FolderLayout extends ScrollContainer implements ChildContainer {
    private Launcher launcher;

    /**
     * Bumped on every non-move event in edit mode, and twice on ACTION_DOWN; the value at DOWN
     * time travels in the delayed handler message.
     */
    int tapCount;

    /**
     * 0 means hidden and not drawn, 1 closing animation, 2 open; 4 animates one cellHeight and
     * finishClose() turns it back into 2.
     */
    private int state = 0;
    /**
     * Set when ACTION_DOWN lands outside the hover band, so onTouchEvent() swallows the rest of
     * that gesture and closes on UP or CANCEL.
     */
    private boolean touchOutside = false;
    /**
     * Posted to the workspace once the closing animation reaches zero; cleared in clearState().
     */
    private Runnable closeCallback;

    /**
     * Points at openInterpolator or closeInterpolator, so updateOpenAnimation() uses one curve for
     * each direction.
     */
    private Interpolator interpolator;
    private AccelerateInterpolator openInterpolator;
    private DecelerateInterpolator closeInterpolator;

    /**
     * Snapshot passed to open(); dispatchDraw splits it at arrowBottom, and clearState() recycles
     * it, so this class owns it after open().
     */
    private Bitmap backgroundBitmap;
    /**
     * Drawn over blurBitmap when present and recycled in clearState(); nothing in this class
     * assigns it.
     */
    private Bitmap topShade;
    
    /**
     * Top-left of the source icon in this view's coordinates, with the workspace scroll subtracted
     * in open().
     */
    private int anchorX;
    private int anchorY;
    /**
     * Density scale truncated to int; it only adds to translateY when the panel opens below the
     * anchor.
     */
    private int topInset;
    
    private FolderInfo folderInfo;
    /**
     * Item count read at open and after removals; layoutFolder() turns it into rowCount.
     */
    private int itemCount;
    private int rowCount;
    private CellLayout contentLayer;
    private ToolbarLayout toolbar;
    
    /**
     * 0 means start timing on the next draw, -1 means no animation runs; any other value is the
     * drawing time at which the animation began.
     */
    private long animStartTime;
    /**
     * Pixels of the panel revealed, from 0 up to titleHeight + folderHeight (or up to cellHeight
     * in state 4).
     */
    private int animValue;
    private final int animDuration = 300;
    
    /**
     * Pointer triangle: the tip sits at (arrowCenterX, arrowTop) and the base spans
     * arrowLeft..arrowRight at arrowBottom, so arrowTop is below arrowBottom when the arrow points
     * down.
     */
    private int arrowCenterX;
    private int arrowLeft;
    private int arrowRight;
    private int arrowTop;
    private int arrowBottom;
    
    /**
     * One horizontal edge of the panel, opposite the arrow base; it lies above the base when the
     * folder opens upward.
     */
    private int contentBottom;
    /**
     * hoverTop and hoverBottom are min and max of arrowBottom and contentBottom; touches and drops
     * outside them count as outside the folder.
     */
    private int hoverBottom;
    private int hoverTop;
    private int folderHeight;
    /**
     * Pixels the panel plus extraBottomHeight would run past the view's bottom; dispatchDraw
     * scrolls up by a share of this while opening.
     */
    private int overflowOffset;
    
    private int titleY;
    private int titleX;
    private int titleBottom;
    private TextPaint titlePaint;
    private Layout titleLayout;
    private BubbleTextView titleView;

    /**
     * Bounding box of the arrow triangle, sized to the two arrow bitmaps.
     */
    private int snapshotX;
    private int snapshotY;
    private int snapshotWidth;
    private int snapshotHeight;
    /**
     * Copy of folderHeight; the shrinking arrow image is drawn only while animValue is below it.
     */
    private int animHalfSize;
    
    /**
     * Black triangle mask and textured triangle, both created once at the first box size and
     * reused until clearState() recycles them.
     */
    private Bitmap snapshotCanvasBitmap;
    private Bitmap blurBitmap;
    
    private BitmapDrawable backgroundDrawable;
    /**
     * Hit and draw box of the clear-text icon at the right end of the title strip, in content
     * coordinates including scrollY.
     */
    private final Rect clearRect = new Rect();
    
    private final Paint paint = new Paint();
    /**
     * Reused in dispatchDraw and positionEditField to avoid allocating rects on every frame.
     */
    private final Rect scratchRectA = new Rect();
    private final Rect scratchRectB = new Rect();
    
    private View sourceView;

    private LayoutConfig config;
    
    /**
     * Static dimensions shared by every instance; each constructor reloads them from resources.
     */
    private static int titleTextSize;
    private static int titleHeight;
    private static int titlePadding;
    private static int titlePaddingLeft;
    private static int arrowHeight;
    private static int logoPadding;
    private static int horizontalPadding;
    private static int bottomPadding;
    /**
     * Space reserved below the panel, counted in the overflow check; layoutFolder() lowers it when
     * items exceed one screen.
     */
    private static int extraBottomHeight;
    private static int bottomHeight;
    
    /**
     * True when the source icon's parent is the toolbar layout; the panel then opens above the
     * anchor with the arrow pointing down.
     */
    private boolean fromWorkspace;
    private boolean fromAppHub = false;
    private View.OnLongClickListener longClickListener;
    private DragController dragController;
    /**
     * Tile shared across instances, fetched once through the application and wrapped as a
     * repeating backgroundDrawable.
     */
    static Bitmap tileBitmap;
    private Bitmap clearIcon;
    private Workspace workspace;
    private PageIndicator pageIndicator;
    /**
     * Page limit: getMaxScreens() returns it and getOrCreateCellLayout() stops adding pages at it.
     */
    private int maxCells = FolderInfo.folderCellLimit;
    /**
     * Shared array returned by findFreeSlot() and ensureSlot(); each call overwrites it, so read
     * both entries before calling either again.
     */
    private final int[] scratchSlot = new int[2];
    private Handler handler;
    SingleEdit editField;

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    /**
     * Builds the helpers and paints, then reads the static dimensions, which layoutFolder() and
     * onMeasure() depend on.
     */
    private void loadResources(Context context) {
        maxCells = FolderInfo.folderCellLimit;
        handler = new FolderHandler(this);
        pageIndicator = new PageIndicator(getContext());
        pageIndicator.setTopShadowEnabled(false);
        pageIndicator.setBottomShadowEnabled(false);
        state = 0;
        openInterpolator = new AccelerateInterpolator(1.5f);
        closeInterpolator = new DecelerateInterpolator(1.5f);
        Resources resources = context.getResources();
        paint.setAntiAlias(true);
        // A 2dp stroke, so the outline and arrow edges drawn in dispatchDraw keep the same
        // physical width at any density.
        paint.setStrokeWidth(2.0F * resources.getDisplayMetrics().density);
        titleTextSize = resources
                .getDimensionPixelSize(R.dimen.folder_titleTextSize);
        titleHeight = resources
                .getDimensionPixelSize(R.dimen.folder_titleHeight);
        titlePadding = resources
                .getDimensionPixelSize(R.dimen.folder_titlePadding);
        titlePaddingLeft = resources
                .getDimensionPixelSize(R.dimen.folder_titlePaddingLeft);
        arrowHeight = resources
                .getDimensionPixelSize(R.dimen.folder_arrowHeight);
        logoPadding = resources
                .getDimensionPixelSize(R.dimen.folder_logoPadding);
        horizontalPadding = resources
                .getDimensionPixelSize(R.dimen.folder_horizontalPadding);
        bottomPadding = resources
                .getDimensionPixelSize(R.dimen.folder_bottomPadding);
        bottomHeight = resources
                .getDimensionPixelSize(R.dimen.folder_bottomHeight);
        // The tile is fetched only on first use; later instances reuse the static copy.
        if (tileBitmap == null) {
            tileBitmap = ((LauncherApplication) context.getApplicationContext())
                    .getIconById(18, null);
        }
        backgroundDrawable = new BitmapDrawable(resources, tileBitmap);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        Bitmap bitmap = BitmapLoader.loadBitmap(resources, R.drawable.search_clear_icon);
        // The icon is enlarged only when the title strip is over three times its height, to
        // titleHeight / 2.4; a 120px strip and 30px icon give a factor of about 1.67, so about
        // 50px.
        if (titleHeight > bitmap.getHeight() * 3) {
            clearIcon = BitmapScaler.scale(
                    BitmapLoader.loadBitmap(resources, R.drawable.search_clear_icon),
                    (float) titleHeight / bitmap.getHeight()
                            / 2.4f, (float) titleHeight
                            / bitmap.getHeight() / 2.4f);
            // Only the first decode is recycled here; the scaled copy came from a second decode.
            bitmap.recycle();
        } else {
            clearIcon = BitmapLoader.loadBitmap(resources, R.drawable.search_clear_icon);
        }
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.density = resources.getDisplayMetrics().density;
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(Launcher.sFontColor);
        titlePaint.setFakeBoldText(false);
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Adds the title bubble and edit field once each; getScreenView() skips two children, which
     * relies on these two coming before every page.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        if (titleView == null) {
            titleView = this.launcher.createBubbleView();
            titleView.setFolderLogo();
            titleView.setText("");
            addView(titleView);
        }
        if (editField == null) {
            editField = (SingleEdit) this.launcher.inflater.inflate(R.layout.single_line_edit_view, this, false);
            editField.addTextChangedListener(new FolderTextWatcher(this));
            editField.setOnKeyListener(new FolderKeyListener(this));
            editField.setOnEditorActionListener(new FolderEditorActionListener(this));
            addView(editField);
        }
    }

    /**
     * Builds both arrow bitmaps in the arrow's bounding box: a black triangle drawn over the seam
     * while open, and a textured triangle that shrinks during the reveal.
     */
    private void buildBackgroundMask() {
        this.snapshotWidth = (this.arrowRight - this.arrowLeft);
        this.snapshotX = this.arrowLeft;
        if (this.arrowTop < this.arrowBottom) {
            this.snapshotY = this.arrowTop;
            this.snapshotHeight = (this.arrowBottom - this.arrowTop);
        } else {
            this.snapshotY = this.arrowBottom;
            this.snapshotHeight = (this.arrowTop - this.arrowBottom);
        }
        this.animHalfSize = this.folderHeight;
        // Allocation happens only while the bitmaps are null, so the size comes from the first
        // layout after a clearState().
        if (this.snapshotCanvasBitmap == null) {
            this.snapshotCanvasBitmap = Bitmap.createBitmap(this.snapshotWidth,
                    this.snapshotHeight, Bitmap.Config.ARGB_8888);
            this.blurBitmap = Bitmap.createBitmap(this.snapshotWidth,
                    this.snapshotHeight, Bitmap.Config.ARGB_8888);
        }
        this.snapshotCanvasBitmap.eraseColor(0);
        this.blurBitmap.eraseColor(0);
        Path arrowPath = new Path();
        // The triangle's vertices run tip, right base, left base, so it matches the outline lines
        // drawn in dispatchDraw.
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        arrowPath.moveTo(this.arrowCenterX, this.arrowTop);
        arrowPath.lineTo(this.arrowRight, this.arrowBottom);
        arrowPath.lineTo(this.arrowLeft, this.arrowBottom);
        arrowPath.close();
        Canvas maskCanvas = new Canvas(this.snapshotCanvasBitmap);
        // Shifting by the box origin lets the path and drawable keep view coordinates while
        // drawing into the small bitmap.
        maskCanvas.translate(-this.snapshotX, -this.snapshotY);
        maskCanvas.clipPath(arrowPath);
        this.backgroundDrawable.draw(maskCanvas);
        maskCanvas.drawColor(Color.BLACK);
        maskCanvas.setBitmap(this.blurBitmap);
        maskCanvas.clipPath(arrowPath);
        // With no snapshot the triangle gets a flat dark grey, so the arrow is still seen against
        // the panel.
        if (backgroundBitmap == null) {
            maskCanvas.drawRGB(0x21, 0x21, 0x21);
        } else {
            maskCanvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null);
        }
        if (topShade != null) {
            maskCanvas.drawBitmap(topShade, 0.0f, 0.0f, null);
        }
    }

    /**
     * Runs only when state 4's animation has ended: it takes one cellHeight off the panel, moves
     * the edge next to the content, and recomputes the overflow before relayout.
     */
    void finishClose() {
        if (state == 4 && animStartTime == -1L) {
            state = 2;
            // For example, a 3-row folder with cellHeight 100 and folderHeight 350 drops to 250,
            // and the panel edge moves up by 100.
            folderHeight -= config.cellHeight;
            if (fromWorkspace) {
                arrowBottom = getPaddingTop() + folderHeight;
                hoverBottom = arrowBottom;
            } else {
                hoverBottom = contentBottom = getPaddingTop() + folderHeight
                        - 1;
            }
            // The overflow is recomputed only if it was nonzero; a folder that fitted before still
            // fits after shrinking.
            if (overflowOffset != 0) {
                int height = getMeasuredHeight();
                if (getPaddingTop() + folderHeight + extraBottomHeight > height) {
                    overflowOffset = (getPaddingTop() + folderHeight
                            + extraBottomHeight - height);
                } else {
                    overflowOffset = 0;
                }
            }
            if (arrowTop < contentBottom) {
                backgroundDrawable.setBounds(0, arrowTop, getMeasuredWidth(),
                        contentBottom);
            } else {
                backgroundDrawable.setBounds(0, contentBottom,
                        getMeasuredWidth(), arrowTop);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * Computes every piece of geometry dispatchDraw and the touch code read: rows, panel height,
     * placement above or below the anchor, arrow, hover band, title and clear-icon positions, then
     * rebuilds the arrow bitmaps and title layout.
     */
    void layoutFolder() {        
        animStartTime = 0L;
        int column = Launcher.cellCountX;
        int row = Launcher.cellCountY;
        // A pending drop reserves a cell for the dragged item: with 4 columns, 8 items need 2
        // rows, but 8 plus the drop need (9+3)/4 = 3.
        if (pendingDrop) {
            rowCount = ((itemCount + 1 + column - 1) / column);
        } else {
            rowCount = ((itemCount + 0 + column - 1) / column);
        }
        int h = 0;
        // Rows are capped at the workspace row count; the extra height h leaves room for the page
        // indicator shown when content spans several screens.
        if (rowCount > row) {
            rowCount = row;
            h = 32 + pageIndicator.getIntrinsicHeight();
        }        
        // Once the items overflow one screen, the page indicator's height h is taken from the
        // reserved bottom: bottomHeight 100 with h 52 leaves 48.
        if (itemCount > column * row) {
            extraBottomHeight = bottomHeight - h;
        } else {
            extraBottomHeight = bottomHeight;
        }
        int rowHeight = config.cellHeight;
        int bubbleHeight = config.childHeight;
        // The last row counts only childHeight rather than a full cellHeight: 2 rows of cellHeight
        // 100, childHeight 90, padding 10, gap 5 and h 0 give 200 - 10 + 10 + 5 = 205.
        folderHeight = rowCount * rowHeight + (bubbleHeight - rowHeight)
                + bottomPadding + (config.heightGap) + h;
        int topPadding = config.topPadding;
        int translateY;
        // Opened from the toolbar, translateY is the panel top placed above the anchor; otherwise
        // it is the content top below the anchor, arrow and title strip.
        if (this.fromWorkspace) {
            translateY = topPadding + anchorY - logoPadding
                    - arrowHeight - folderHeight;
        } else {
            // A zero top padding falls back to 15% of the icon height, but only for the
            // downward-opening case.
            if (topPadding == 0) {
                topPadding = (int) (bubbleHeight * 0.15F);
            }
            translateY = topPadding + anchorY + topInset + logoPadding
                    + arrowHeight + titleHeight;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // For example, translateY 900, folderHeight 400, extraBottomHeight 60 and height 1280
        // overflow by 80, which dispatchDraw scrolls away while opening.
        if (translateY + folderHeight + extraBottomHeight > height) {
            overflowOffset = (translateY + folderHeight + extraBottomHeight - height);
        } else {
            overflowOffset = 0;
        }
        int halfChildWidth = config.childWidth / 2;

        // The arrow is centred on the icon, and its base is 2 * arrowHeight wide because
        // arrowHeight * 5 / 5 equals arrowHeight.
        arrowCenterX = (halfChildWidth + anchorX);
        arrowLeft = (arrowCenterX - arrowHeight * 5 / 5);
        arrowRight = (arrowCenterX + arrowHeight * 5 / 5);
        // Above the anchor, the arrow base sits at the panel bottom and the tip arrowHeight below
        // it; below the anchor, the base sits at the title strip top and the tip arrowHeight
        // above.
        if (this.fromWorkspace) {
            arrowBottom = (translateY + folderHeight);
            arrowTop = (arrowBottom + arrowHeight);
        } else {
            arrowBottom = (translateY - titleHeight);
            arrowTop = (arrowBottom - arrowHeight);
        }
        // contentBottom marks the far edge from the arrow: the title strip top when opening
        // upward, the last content row otherwise, each inset by one pixel.
        if (this.fromWorkspace) {
            contentBottom = (translateY - titleHeight + 1);
        } else {
            contentBottom = (translateY + folderHeight - 1);
        }
        // Sorting the two edges gives a hover band that covers the title strip and content
        // whichever way the folder opens.
        if (arrowBottom < contentBottom) {
            hoverTop = arrowBottom;
            hoverBottom = contentBottom;
        } else {
            hoverTop = contentBottom;
            hoverBottom = arrowBottom;
        }
        // When the anchor lies outside the new panel, a drag starting there is marked with its
        // side (-1 above, 1 below), so acceptDrop ignores it until onDragOver sees it enter the
        // band.
        if (pendingDrop) {
            int y = anchorY + overflowOffset;
            if (y < hoverTop) {
                dropDirection = -1;
            } else if (y > hoverBottom) {
                dropDirection = 1;
            }
        }
        // The tiled background spans from the arrow tip to the far edge; dispatchDraw clips it to
        // the revealed gap.
        if (arrowTop < contentBottom) {
            backgroundDrawable.setBounds(0, arrowTop, width,
                    contentBottom);
        } else {
            backgroundDrawable.setBounds(0, contentBottom, width,
                    arrowTop);
        }
        // The title and clear icon share the strip that ends at translateY; the icon sits two
        // horizontal paddings from the right edge and is centred vertically in the strip.
        this.titleX = (horizontalPadding + titlePaddingLeft);
        this.titleY = (translateY - (titleHeight - titleTextSize) / 2);
        clearRect.right = width - horizontalPadding
                - horizontalPadding;
        clearRect.bottom = (translateY - (titleHeight - clearIcon.getHeight())
                / 2);
        clearRect.left = (clearRect.right - this.clearIcon.getWidth());
        clearRect.top = (clearRect.bottom - this.clearIcon.getHeight());
        // The page indicator is drawn at half of h above the panel bottom, inside the height added
        // for it.
        this.titleBottom = (translateY + folderHeight - h / 2);
        AppWidgetUtils.setContentTop(this, translateY);
        buildBackgroundMask();
        layoutTitle();
    }

    /**
     * Restores the source icon and frees everything open() set up; sourceView must be non-null, so
     * this follows an open(). Layouts touched by a drag are rearranged before the pages are
     * removed.
     */
    public void clearState() {
        sourceView.setVisibility(View.VISIBLE);
        if (Launcher.isEditMode()) {
            ((BubbleTextView) sourceView).setReplayAnimation();
            ((BubbleTextView) sourceView).startShake(0);
            ((BubbleTextView) sourceView).clearFoldState();
        }
        sourceView = null;
        if (this.contentLayer != null) {
            this.contentLayer = null;
        }
        if (this.toolbar != null) {
            this.toolbar = null;
        }
        // Both arrow bitmaps are created together in buildBackgroundMask(), so one null check
        // covers both.
        if (this.snapshotCanvasBitmap != null) {
            this.snapshotCanvasBitmap.recycle();
            this.snapshotCanvasBitmap = null;
            this.blurBitmap.recycle();
            this.blurBitmap = null;
        }
        backgroundDrawable.setAlpha(255);
        folderInfo = null;
        if (topShade != null) {
            topShade.recycle();
            topShade = null;
        }
        // The snapshot handed to open() is recycled here; callers must not use it after this.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        closeCallback = null;
        scrollTo(0, 0);
        // leftLayout and rightLayout are only read here, while dropLayout is the workspace page a
        // dragged item came from.
        if (leftLayout != null) {
            leftLayout.arrangeAll();
            leftLayout = null;
        }
        if (rightLayout != null) {
            rightLayout.arrangeAll();
            rightLayout = null;
        }
        if (dropLayout != null) {
            dropLayout.arrangeAll();
            dropLayout = null;
        }
        removeCellLayouts();
        titleView.setTag(null);
    }

    /**
     * Acts only on an open folder and returns true then. It saves the current page and commits an
     * edited title; with a callback it animates closed, otherwise it hides at once and
     * dispatchDraw stops drawing.
     */
    public boolean close(Runnable doAfter) {
        boolean ret = false;
        if (state == 2) {
            IconCache.getInstance(null).setIgnoreDbIcon(true);
            folderInfo.setScreenIndex(getCurrentScreen());
            if (Launcher.isEditMode()) {
                commitTitle();
            }
            closeCallback = doAfter;
            // animStartTime 0 makes the next draw start timing, and updateOpenAnimation backdates
            // it so the close starts from the current reveal.
            if (doAfter != null) {
                state = 1;
                animStartTime = 0L;
                interpolator = closeInterpolator;
                invalidate();
            } else {
                state = 0;
                animStartTime = -1L;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The edit field is hidden and made unfocusable, editFlags drops to idle, and focus goes back
     * to this container.
     */
    private void hideEditField() {
        titleView.setFocusable(true);
        editField.clearFocus();
        editField.setFocusable(false);
        editField.setFocusableInTouchMode(false);
        editField.setEnabled(false);
        editField.setVisibility(View.GONE);
        editFlags = 0;
        requestFocus();
    }

    /** The icon the open folder was opened from. */
    public View getSourceView() {
        return sourceView;
    }

    /**
     * Returns null unless the folder is fully open, so callers during animation or after close get
     * nothing.
     */
    public FolderInfo getFolderInfo() {
        FolderInfo info = null;
        if (state == 2) {
            info = folderInfo;
        }
        return info;
    }

    private void paintChildrenOffscreen() {
        Canvas c = new Canvas();
        contentLayer.drawIcons(c, 1);
        toolbar.drawIcons(c, 1);
    }

    /**
     * Shows a folder for an icon whose parent must be a CellLayout; the background snapshot
     * becomes owned here. Geometry must be laid out before items are rebuilt and the source
     * hidden, and the method always returns true.
     */
    public boolean open(FolderInfo folder, View source, Bitmap background,
            CellLayout content, ToolbarLayout toolbarLayout) {
        IconCache.getInstance(null).setIgnoreDbIcon(true);
        if (folder instanceof AppHubFolderInfo) {
            fromAppHub = true;
            folder.markAppHub();
        } else {
            fromAppHub = false;
        }
        // A source outside the toolbar supplies its own parent as the content layer, replacing the
        // content argument.
        CellLayout parent = (CellLayout) source.getParent();

        if (parent == toolbarLayout) {
            fromWorkspace = true;
        } else {
            fromWorkspace = false;
            content = parent;
        }
        contentLayer = content;
        toolbar = toolbarLayout;
        resetDragState();
        dropDirection = 0;
        // The icon's cell position plus its parent's offset, minus the workspace scroll, gives the
        // anchor in screen terms; for example, left 0, cell x 240 and scroll 1080 give -840 before
        // any page offset.
        int coord[] = parent.getChildCell(source);
        anchorX = parent.getLeft() + coord[0] - workspace.getScrollX();
        anchorY = parent.getTop() + coord[1] - workspace.getScrollY();
        folderInfo = folder;
        backgroundBitmap = background;
        topInset = (int) BitmapScaler.getDensityScale();
        animValue = 0;
        // -1 keeps the reveal paused at animValue 0 until something sets animStartTime to 0.
        animStartTime = -1L;
        interpolator = openInterpolator;

        itemCount = folder.getItemCount();
        
        // The edit field is reset before the mode is set, so setEditState starts from idle flags
        // and sees a real change.
        hideEditField();
        editField.setText(folderInfo.getTitle());
        if (Launcher.isEditMode()) {
            setEditState(EDIT_HOVER_IN);
        } else {
            setEditState(EDIT_IDLE);
        }
        // layoutFolder() uses itemCount and pendingDrop, so both must be set before it runs.
        layoutFolder();
        rebuildItems();
        launcher.bindFolderView(titleView, folderInfo);
        titleView.setText("");
        titleView.setVisibility(View.VISIBLE);
        invalidate();
        state = 2;
        sourceView = source;
        // The source icon is hidden while the folder's own title bubble draws at the anchor;
        // clearState() makes it visible again.
        sourceView.setVisibility(View.GONE);
        paintChildrenOffscreen();
        return true;
    }

    /**
     * Advances animValue from the elapsed drawing time. Closing (state 1) and state 4 count down
     * from the open value, and the background alpha fades in over the first titleHeight pixels.
     */
    private void updateOpenAnimation() {
        if (animStartTime == 0L) {
            animStartTime = getDrawingTime();
            if (state == 1) {
                // Backdating keeps a close continuous: total 300, animValue 150 and duration 300
                // shift the start back by 150ms, so the close begins halfway.
                animStartTime -= ((titleHeight + folderHeight - animValue)
                        * animDuration / (titleHeight + folderHeight));
            }
        }
        // ts is the fraction of the 300ms duration that has passed; values at or past 1 end the
        // animation.
        float ts = ((float) (getDrawingTime() - animStartTime))
                / (float) animDuration;
        if (ts < 1.0F) {
            float f = interpolator.getInterpolation(ts);
            if (state == 4) {
                animValue = (int) (f * config.cellHeight);
            } else {
                animValue = (int) (f * (titleHeight + folderHeight));
            }
            invalidate();
        } else {
            if (state == 4) {
                animValue = config.cellHeight;
            } else {
                animValue = titleHeight + folderHeight;
            }
            animStartTime = -1L;
            // After an open finishes in edit mode, prepareForClose() puts the pages into edit mode
            // and switches the title to hover editing.
            if (Launcher.isEditMode() && state == 2) {
                prepareForClose();
            }
        }
        // Closing reverses the value; when it reaches zero the callback goes to the workspace's
        // queue rather than running inside this draw.
        if (state == 1) {
            animValue = titleHeight + folderHeight - animValue;
            if (animStartTime == -1L) {
                workspace.post(closeCallback);
            }
        } else if (state == 4) {
            animValue = titleHeight + folderHeight - animValue;
        }
        // With titleHeight 60 and animValue 30, the tiled background is drawn at alpha 127.
        if (animValue < titleHeight) {
            backgroundDrawable.setAlpha(animValue * 255 / titleHeight);
        } else {
            backgroundDrawable.setAlpha(255);
        }
    }

    /**
     * Builds a single-line title with middle ellipsis in the width between the two title margins,
     * then narrows the glyphs if the line still overruns.
     */
    private void layoutTitle() {
        String title = folderInfo.getTitle();
        int titleMaxWidth = getMeasuredWidth() - titleX - titleX;
        titleLayout = new BoringLayout(title, titlePaint, titleMaxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, new BoringLayout.Metrics(), true,
                TextUtils.TruncateAt.MIDDLE, titleMaxWidth);
        // For example, a 419px line in a 400px box gives f = (419 + 1 - 400) / 400 = 0.05, so the
        // scale becomes 0.945.
        float f = (titleLayout.getLineWidth(0) + 1.0F - titleMaxWidth)
                / titleMaxWidth;
        if (f > 0.0F) {
            titlePaint.setTextScaleX(1.0F - f - 0.005F);
        }
    }

    /**
     * Bits 2 and 3 of editFlags hold the edit mode; setEditState compares and replaces only these
     * bits.
     */
    private static final int EDIT_MODE_MASK = 0xC;

    private static final int EDIT_IDLE = 0;
    private static final int EDIT_HOVER_IN = 4;
    private static final int EDIT_HOVER_TEXT = 8;
    private int editFlags;

    /**
     * Switches the title between idle, hover and text entry; only a real change of mode bits
     * touches the edit field.
     */
    final void setEditState(int mode) {
        int newMode = mode;
        // Read-only folders are forced to idle, so their title can never be edited.
        if (folderInfo != null && folderInfo.isReadOnly()) {
            newMode = EDIT_IDLE;
        }
        int modeFlags = editFlags;
        // Equal masked modes return without change, so repeat calls with the same mode cost
        // nothing.
        if ((newMode & EDIT_MODE_MASK) != (modeFlags & EDIT_MODE_MASK)) {
            if (newMode == EDIT_IDLE) {
                editField.setVisibility(GONE);
            }
            // The field is made visible only when leaving the fully idle state.
            if (modeFlags == EDIT_IDLE) {
                editField.setVisibility(VISIBLE);
            }
            modeFlags &= ~EDIT_MODE_MASK;
            modeFlags |= newMode;
            editFlags = modeFlags;
            // Text entry enables, focuses and shows the field; every other mode hides and disables
            // it.
            if (newMode == EDIT_HOVER_TEXT) {
                editField.setEnabled(true);
                editField.setFocusable(true);
                editField.setFocusableInTouchMode(true);
                editField.requestFocus();
                editField.show();
            } else {
                editField.hide();
                requestChildFocus(null, null);
                editField.setFocusable(false);
                editField.setFocusableInTouchMode(false);
                editField.setEnabled(false);
                // An emptied field gets the stored title back, so commitTitle never sees an empty
                // name after leaving text entry.
                if (editField.length() == 0) {
                    editField.setText(folderInfo.getTitle());
                }
            }
        }
    }

    /**
     * -1 or below hides the clear icon, 0 idle, 1 finger on the clear icon, 2 pressed but moved
     * off it.
     */
    int editHoverState;

    /**
     * Measures every child EXACTLY from its params: pages to full width by folderHeight, the edit
     * field to the title strip minus its paddings, and the title bubble to the icon size once
     * config is set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED
                || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException(
                    "CellLayout cannot have UNSPECIFIED dimensions");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();

            // Changing params here means later layout passes also see these sizes.
            if (child instanceof CellLayout) {
                params.width = widthSize;
                params.height = folderHeight;
            } else if (child == editField) {
                params.width = widthSize - horizontalPadding - horizontalPadding;
                params.height = titleHeight - titlePadding - titlePadding;
            } else if (child == titleView) {
                if (config != null) {
                    params.width = config.childWidth;
                    params.height = config.childHeight;
                }
            }

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    params.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    params.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Draws in layers: the snapshot halves pushed apart, the icons on each side, the toolbar, the
     * arrow mask and title bubble, outlines, the clipped panel texture, the pages and title, edge
     * shading, and the shrinking arrow. Nothing is drawn in state 0.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (state != 0) {
            int saveCount = canvas.save();
            int left = getScrollX();
    		// Shifting by scrollX keeps the split background and arrow fixed on screen while the
    		// pages scroll horizontally.
    		canvas.translate(left, 0.0f);
            if (animStartTime != -1L) {
                updateOpenAnimation();
            }
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int offset = animValue;

            int fullHeight = this.titleHeight + this.folderHeight;
            int topOffset = 0;
            int bottomOffset = 0;
            // Opening upward moves the top half up by the reveal; opening downward moves the
            // bottom half down by the reveal.
            if (fromWorkspace) {
                topOffset = offset;
            } else {
                if (overflowOffset > 0) {
                    // The overflow scroll grows with the reveal: overflowOffset 80 at offset 150
                    // of 300 scrolls 40px.
                    int scrollOffset = overflowOffset * offset / (titleHeight + this.folderHeight);
                    if (scrollOffset != getScrollY()) {
                        canvas.translate(0.0F, getScrollY() - scrollOffset);
                        scrollTo(getScrollX(), scrollOffset);
                    }
                }
                bottomOffset = offset;
            }
            int backgroundAlpha;
            if (state == 4) {
                backgroundAlpha = 95;

            } else {
                // The snapshot dims from 255 at rest to 95 when fully open; halfway, 255 - 80
                // gives 175.
                backgroundAlpha = 0xFF - (160 * offset / (titleHeight + this.folderHeight));
            }
            // The top half of the snapshot is copied from above arrowBottom into a rect moved up
            // by topOffset.
            this.scratchRectA.set(0, 0, width, arrowBottom);
            this.scratchRectB.set(0, -topOffset, width, arrowBottom - topOffset);
            int opacity = 255;
            if (backgroundBitmap != null) {
                paint.setAlpha(backgroundAlpha);
                canvas.drawBitmap(backgroundBitmap, this.scratchRectA, this.scratchRectB, paint);
            }
            // Icon layers fade in with the reveal: offset 150 of 300 gives opacity 127, while
            // state 4 keeps them opaque.
            if (state != 4 && offset < fullHeight) {
                opacity = 255 * offset / fullHeight;
            }       
            // The first drawIconsFiltered call draws under the top half's shift and the second
            // under the bottom half's, matching each background copy.
            canvas.translate(0.0F, -topOffset);       
            contentLayer.drawIconsFiltered(canvas, anchorY, false, opacity);
            canvas.translate(0.0F, topOffset);
            // The bottom half is copied from arrowBottom down and moved by bottomOffset.
            this.scratchRectA.set(0, arrowBottom, width, height);
            this.scratchRectB.set(0, arrowBottom + bottomOffset, width, height + bottomOffset);
            if (backgroundBitmap != null) {
                paint.setAlpha(backgroundAlpha);
                canvas.drawBitmap(backgroundBitmap, this.scratchRectA, this.scratchRectB, this.paint);
                paint.setAlpha(255);
            }
            // The toolbar is drawn at its own top plus bottomOffset, and the next translate undoes
            // both shifts.
            canvas.translate(0.0F, bottomOffset);
            contentLayer.drawIconsFiltered(canvas, anchorY, true, opacity);
            canvas.translate(0.0F, toolbar.getTop());
            toolbar.drawIcons(canvas, opacity);
            canvas.translate(0.0F, -(toolbar.getTop() + bottomOffset));
            paint.setAlpha(255);
            // The black arrow mask is drawn at its unshifted box after the translations are
            // undone.
            canvas.drawBitmap(snapshotCanvasBitmap, snapshotX, snapshotY, paint);
            drawChild(canvas, titleView, getDrawingTime());
            // The outline is skipped while closing; the far-edge line waits until no animation
            // runs.
            if (state != 1) {
            	paint.setColor(0x4CFFFFFF);
                if (animStartTime == -1L) {
                    canvas.drawLine(0.0F, contentBottom, width, contentBottom, paint);
                }
                canvas.drawLine(0.0F, arrowBottom, arrowLeft, arrowBottom, paint);
                canvas.drawLine(arrowLeft, arrowBottom, arrowCenterX, arrowTop, paint);
                canvas.drawLine(arrowCenterX, arrowTop, arrowRight, arrowBottom, paint);
                canvas.drawLine(arrowRight, arrowBottom, width, arrowBottom, paint);
                paint.setColor(Color.BLACK);
            }
            // The clip is the gap the reveal opened between the halves, so the tiled texture grows
            // with the animation.
            canvas.save();
            Rect rect = this.scratchRectA;
            if (this.fromWorkspace) {
                rect.set(0, arrowBottom - topOffset, width, arrowBottom);
            } else {
                rect.set(0, arrowBottom, width, arrowBottom + bottomOffset);
            }
            canvas.clipRect(rect, Region.Op.INTERSECT);
            this.backgroundDrawable.draw(canvas);
            canvas.translate(-left, 0.0f);

            // The edit field is drawn here, and super.dispatchDraw draws the remaining children
            // with the page scroll.
            if (editField.getVisibility() == VISIBLE) {
                drawChild(canvas, editField, getDrawingTime());
            }
            super.dispatchDraw(canvas);
            // isScrollFinished() is overridden to mean more than one page, so the indicator shows
            // only for multi-page folders.
            if (isScrollFinished()) {
                pageIndicator.draw(canvas, titleBottom, left, width);
            }
            canvas.translate(left, 0.0f);
            // Idle mode draws the static title layout; other modes draw the clear icon unless
            // editHoverState is negative.
            if (editFlags == EDIT_IDLE) {
                canvas.translate(titleX, titleY);
                titleLayout.draw(canvas);
                canvas.translate(-titleX, -titleY);
            } else if (editHoverState >= 0) {
                paint.setAlpha(200);
                canvas.drawBitmap(this.clearIcon, clearRect.left, clearRect.top, paint);
                if (editHoverState == 1) {
                    canvas.drawBitmap(this.clearIcon, clearRect.left, clearRect.top, paint);
                }
                paint.setAlpha(255);
            }
            // Top edge ridge
            Shader shader = new LinearGradient(rect.left, rect.top,
                    rect.left, rect.top + 10, new int[] { Color.BLACK,
                            0 }, new float[] { 0f, 1f }, Shader.TileMode.MIRROR);
            paint.setShader(shader);
            canvas.drawRect(rect.left, rect.top, rect.right,
                    rect.top + 10, paint);
            // Bottom edge ridge
            shader = new LinearGradient(rect.left, rect.bottom - 10,
                    rect.left, rect.bottom, new int[] { 0, Color.BLACK }, new float[] { 0f, 1f },
                    Shader.TileMode.MIRROR);
            paint.setShader(shader);
            canvas.drawRect(rect.left, rect.bottom - 10,
                    rect.right, rect.bottom, paint);
            paint.setShader(null);
            canvas.restore();
            // During the first part of the reveal, the blurred arrow image shrinks toward its tip,
            // narrowing horizontally by insetX on each side and vertically by insetY.
            if (offset < this.animHalfSize) {
                rect = this.scratchRectA;
                int insetX = snapshotWidth * offset / animHalfSize / 2;
                int insetY = snapshotHeight * offset / animHalfSize;
                rect.left = (snapshotX + insetX);
                rect.right = (snapshotX + snapshotWidth - insetX);
                if (fromWorkspace) {
                    // Opening upward, the small image sits at the arrow base; opening downward, it
                    // moves with the bottom half and down by insetY.
                    rect.top = (arrowBottom - topOffset + bottomOffset);
                } else {
                    rect.top = (snapshotY - topOffset + bottomOffset + insetY);
                }
                rect.bottom = (rect.top + snapshotHeight - insetY);
                canvas.drawBitmap(blurBitmap, null, rect, paint);
            }
            canvas.restoreToCount(saveCount);
            // Once a state 4 animation ends, finishClose() runs right after the frame, shrinking
            // the panel and requesting layout.
            if (state == 4 && animStartTime == -1L) {
                finishClose();
            }
            // Full reveal turns database icon loading back on, which open() and close() switched
            // off.
            if (offset >= fullHeight) {
                IconCache.getInstance(null).setIgnoreDbIcon(false);
            }
        }
    }

    public boolean forwardTouch(MotionEvent e, boolean isBubbled) {
        return handleTouch(e, isBubbled);
    }

    private CellLayout leftLayout;
    private CellLayout rightLayout;

    /**
     * Routes a touch to the drag controller: the current page when inside the hover band, or this
     * folder when outside. It returns true only for ACTION_UP.
     */
    public boolean handleTouch(MotionEvent e, boolean isBubbled) {
        
        ChildContainer container = null;
        View source = getCurrentView();
        if (source instanceof CellLayout) {
            container = (CellLayout)source;
        }
        int y = (int) e.getY();
        int scrollY = getScrollY();
        // Coordinates are moved into content space with scrollY; entering the band also clears
        // dropDirection, as onDragOver does.
        if (y + scrollY < hoverTop || y + scrollY > hoverBottom) {
            container = this;
        } else {
            if (dropDirection != 0) {
                dropDirection = 0;
            }
        }
        if (container != null && dragController != null) {
            dragController.handleTouch(container, e, source.getLeft(),
                    scrollY, isBubbled);
        }
        return e.getAction() == MotionEvent.ACTION_UP;
    }

    /**
     * In edit mode, counts taps and posts a delayed message on DOWN; during an active drag it
     * routes moves to the workspace while closing or to handleTouch while open, before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        if (Launcher.isEditMode()) {
            final int action = ev.getAction();
            // ACTION_DOWN goes through both increments, so it raises tapCount by two.
            if (action != MotionEvent.ACTION_MOVE) {
                tapCount = tapCount + 1;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    tapCount = tapCount + 1;
                    // The count rides in arg1, so the handler can compare it with the current
                    // tapCount after the 100ms delay.
                    Message message = Message.obtain(handler, 0, tapCount, 0);
                    handler.sendMessageDelayed(message, 100);
                    break;
                default:
                    if (dragController.active) {
                        if (action == MotionEvent.ACTION_UP) {
                            DragController.getInstance().setDropTarget((View) null);
                        }
                        // While not fully open, the event is shifted by the vertical scroll and
                        // given to the workspace as a bubbled touch.
                        if (state != 2) {
                            ev.offsetLocation(0, -getScrollY());
                            return workspace.forwardTouch(ev, true);
                        } else {
                            handleTouch(ev, true);
                            if (dragController.active || ev.getAction() == MotionEvent.ACTION_UP) {
                                return ret;
                            }
                        }
                    }
            }
        }
        ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    /**
     * Intercepts only while open. DOWN presses on the clear icon or outside the hover band are
     * claimed, and in edit mode a DOWN also picks text or hover editing by whether it hits the
     * title strip.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (state == 2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int y = (int) event.getY() + getScrollY();
                if (editFlags != EDIT_IDLE) {
                    // Starting a clear-icon press sets editHoverState to 1, which onTouchEvent
                    // tracks until release.
                    if (editHoverState >= 0 && clearRect.contains((int)event.getX(),y)) {
                        editHoverState = 1;
                        ret = true;
                        return ret;
                    }
                    // The title strip is the titleHeight pixels from hoverTop, since both layouts
                    // put the strip at the band's top.
                    if (hoverTop < y && y < hoverTop + titleHeight) {
                        setEditState(EDIT_HOVER_TEXT);
                    } else {
                        setEditState(EDIT_HOVER_IN);
                    }
                }
                // An outside DOWN sets touchOutside, so the whole gesture goes to onTouchEvent,
                // which closes the folder.
                if (y < hoverTop || y > hoverBottom) {
                    touchOutside = true;
                    ret = true;
                    return ret;
                }
            } else {
                // Events after an outside DOWN are not intercepted again, since that gesture is
                // already ours.
                if (touchOutside==true) {
                    return ret;
                } else {
                    if (editHoverState > 0) {
                        ret = true;
                        return ret;
                    }
                }
            }
            ret = super.onInterceptTouchEvent(event);
        }
        return ret;
    }

    /**
     * Closes the folder when an outside gesture ends, and tracks clear-icon presses: releasing
     * over the icon empties the text and enters text editing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchOutside) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchOutside = false;
                launcher.closeFolderOrGarden();
            }
            return true;
        } else {
            if (editHoverState > 0) {
                int action = ev.getAction();
                int x = (int) ev.getX();
                int y = (int) (ev.getY() + getScrollY());
                // 1 means the finger is over the icon, 2 off it; only a change triggers a redraw.
                int hoverState = (clearRect.contains(x, y)) ? 1 : 2;
                if (action == MotionEvent.ACTION_MOVE) {
                    if (hoverState != editHoverState) {
                        editHoverState = hoverState;
                        invalidate();
                    }
                }
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    editHoverState = 0;
                    // Leaving the icon before release clears only the press state, not the text.
                    if (hoverState == 1) {
                        editField.setText("");
                        setEditState(EDIT_HOVER_TEXT);
                        return true;
                    }
                }
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Runs on each scroll step and moves the edit field with scrollX, so it stays over the title
     * strip while the pages scroll.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        int x = getScrollX();
        positionEditField(x, 0);
    }

    /**
     * Puts the field at the same spot onLayout uses, shifted by the scroll offsets.
     */
    private void positionEditField(int scrollX, int scrollY) {
        if (this.editField != null) {
            View child = this.editField;
            int x = horizontalPadding + scrollX;
            int y = getPaddingTop() - titleHeight + titlePadding + scrollY;
            Rect hitRect = this.scratchRectA;
            child.getHitRect(hitRect);
            // Layout is skipped when the hit rect already starts at the target, avoiding a layout
            // per frame.
            if (hitRect.left != x || hitRect.top != y) {
                int left = x;
                int top = y;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * Writes each page index and cell index back to items whose layout params are flagged new, so
     * saved positions follow moves made in the folder.
     */
    protected void syncItemPositions() {
        int screenCount = getScreenCount();
        int changes = 0;
        for (int screen = 0; screen < screenCount; screen++) {
            View screenView = getScreenView(screen);
            if (screenView instanceof FolderCelllayout == false) {
                continue;
            }
            FolderCelllayout cellLayout = (FolderCelllayout)screenView;
            int cellCount = cellLayout.getCellChildCount();
            for (int cell = 0; cell < cellCount; cell++) {
                View view = cellLayout.getCellView(cell);
                if (view != null) {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                    if (lp.isNew) {
                        Object obj = view.getTag();
                        if (obj instanceof ItemInfo) {
                            ItemInfo tag = (ItemInfo) obj;
                            tag.setScreen(screen);
                            tag.setCell(cell);
                            changes++;
                        }
                    }
                }
            }
        }
        // Any change also flags the folder's source icon as new, so its own position is saved too.
        if (changes > 0 && sourceView != null) {
            ((CellLayout.LayoutParams)sourceView.getLayoutParams()).isNew = true;
        }
    }

    /**
     * Moves a dragged view out of its current layout into the workspace's current page and makes
     * that page the drop target; it acts only while open and removes the item from folderInfo when
     * it came from a folder page.
     */
    void moveViewIntoFolder(View child) {        
        if (state == 2) {
            CellLayout dropLayout = workspace
                    .getScreen(workspace.getCurrentScreen());
            CellLayout parent = (CellLayout) child.getParent();
            if (parent != dropLayout) {
                int rightMost;
                // When returning to the page it was dragged from, the view goes back to its
                // recorded index; otherwise it is appended, one cell earlier when the page is
                // full.
                if (dropLayout == this.dropLayout && lastSlot != -1) {
                    rightMost = lastSlot;
                } else {
                    rightMost = dropLayout.getCellChildCount();
                    if (dropLayout.isFull()) {
                        rightMost -= 1;
                    }
                }
                // A parent owned by this container is a folder page, so the item leaves the
                // folder's list.
                if (parent.getParent() == this) {
                    folderInfo.removeItem((AtomItemInfo) child.getTag());
                }
                parent.removeChildView(child);
                parent.arrangeChildren(false);
                dropLayout.addChild(child, rightMost, false);
                if(dropLayout instanceof DesktopLayout){                    
                    dropLayout.requestLayout();                    
                }
                dropLayout.arrangeChildren(false);
            }
            // The drop target is set even when the view is already on that page.
            DragController.getInstance().setDropTarget(dropLayout);
        }
    }

    private void invalidateTitle(View reserved) {
        titleView.invalidate();
    }

    /**
     * Marks the folder changed, switches the title to hover editing, releases the workspace page
     * and puts every folder page into edit mode.
     */
    public void prepareForClose() {
        folderInfo.markChanged(true);
        setEditState(EDIT_HOVER_IN);
        workspace.releaseCurrentPage();
        int xCount = getScreenCount();
        for (int x = 0; x < xCount; x++) {
            CellLayout layout = (CellLayout)getScreenView(x);
            layout.enterEditMode();
        }
    }

    /**
     * Ends title editing, stores a non-empty changed title and lays it out again, takes every page
     * out of edit mode, then saves item positions.
     */
    public void commitTitle() {
        setEditState(EDIT_IDLE);
        if (folderInfo != null) {
            String title = editField.getText().toString();
            // An empty or unchanged name leaves the stored title and its layout as they are.
            if (title != null && title.length() > 0
                    && !title.equals(folderInfo.getTitle())) {
                folderInfo.setTitle(title);
                layoutTitle();
            }
        }
        int xCount = getScreenCount();
        for (int x = 0; x < xCount; x++) {
            CellLayout layout = (CellLayout)getScreenView(x);
            layout.exitEditMode();
        }
        syncItemPositions();
    }

    public void refreshTitle() {
        titleView.applyFolderItem();
    }

    /**
     * Pages start at child index 2, after the title bubble and edit field added by setLauncher().
     */
    @Override
    public View getScreenView(int screen) {
        return getChildAt(screen + 2);
    }

    /**
     * Views that are not children map to -1000, the same no-page sentinel findFreeSlot uses.
     */
    @Override
    public int indexOfScreen(View screen) {
        int ret = this.indexOfChild(screen);
        if (ret >= 0) {
            ret -= 2;
        } else {
            ret = -1000;
        }
        return ret;
    }

    /**
     * The two non-page children are left out, so zero children would give -2.
     */
    @Override
    public int getScreenCount() {
        return getChildCount() - 2;
    }
    
    @Override
    public int getMaxScreens() {
        return maxCells;
    }

    @Override
    protected void onCurrentScreenChanged(int currentScreen) {
        if (state != 0) {
            pageIndicator.setIndicator(currentScreen, getScreenCount(), 0);
        }
    }

    /**
     * Walks backward so removing a child does not shift the indexes still to visit.
     */
    private void removeCellLayouts() {
        for (int x = getChildCount() - 1; x >= 0; x--) {
            View child = getChildAt(x);
            if (child instanceof FolderCelllayout) {
                removeView(child);
            }
        }
    }

    /**
     * Returns the page at the index, creating pages up to it while under the page limit; it
     * returns null when the limit blocks creation.
     */
    private FolderCelllayout getOrCreateCellLayout(int screen) {
        FolderCelllayout layout = null;
        int count = getScreenCount();
        if (count > screen) {
            layout = (FolderCelllayout) getScreenView(screen);
        } else {
            if (count < maxCells) {
                // Creates layouts until the requested screen exists, so asking for screen 3 with
                // one screen present adds three layouts; the count < maxCells check runs only
                // once, before the loop.
                while (getScreenCount() <= screen) {
                    layout = new FolderCelllayout(launcher, config);
                    addView(layout, 1, 1);
                    if (Launcher.isEditMode()) {
                        layout.enterEditMode();
                    }
                    layout.setOnLongClickListener(longClickListener);
                    syncLayoutCount();
                }
            }
        }
        return layout;
    }

    /**
     * Stores the listener for pages created later and also sets it on every current child,
     * including the title bubble and edit field.
     */
    @Override
    public void setOnLongClickListener(android.view.View.OnLongClickListener lis) {
        longClickListener = lis;
        int xCount = getChildCount();
        for (int x = 0; x < xCount; x++) {
            View view = getChildAt(x);
            view.setOnLongClickListener(lis);
        }
    }

    /**
     * Only attached views whose parent is a folder page are removed; views elsewhere are left
     * alone.
     */
    public void removeInfoViews(AtomItemInfo info) {
        ArrayList views = info.getAttachedViews();
        if (views != null) {
            Iterator it = views.iterator();
            while (it.hasNext()) {
                View child = (View) it.next();
                if (child.getParent() instanceof FolderCelllayout) {
                    removeItemView(info, child);
                }
            }
        }
    }

    /**
     * Removes an item's view, fills the gap by pulling the first view of the next page into this
     * one, drops empty pages, then updates folderInfo and closes the folder if it is empty.
     */
    public void removeItemView(AtomItemInfo info, View view) {

        if (view.getParent() instanceof FolderCelllayout) {
            FolderCelllayout cell = (FolderCelllayout) view.getParent();
            cell.removeChildView(view);
            // Only one view shifts back from the following page, so gaps on later pages stay until
            // they are arranged.
            int screen = indexOfScreen(cell);
            if (screen < getScreenCount()) {
                View child = getScreenView(screen + 1);
                if (child != null && child instanceof FolderCelllayout) {
                    FolderCelllayout layout = (FolderCelllayout) child;
                    if (layout.getCellChildCount() > 0) {
                        View firstChild = layout.getCellView(0);
                        layout.removeChildView(firstChild);
                        cell.addChild(firstChild, -1, false);
                        layout.arrangeAll();
                    }
                }
            }
            cell.arrangeAll();
        }
        // closeAndRefresh() removes empty pages but keeps at least one, then snaps to the current
        // page.
        closeAndRefresh();
        FolderInfo folderInfo = getFolderInfo();
        if (folderInfo != null) {
            folderInfo.removeItem(info);
            folderInfo.markChanged(true);
            refreshTitle();
            itemCount = folderInfo.getItemCount();
            // getFolderInfo() is non-null only while open, so an empty folder closes only from the
            // open state.
            if (itemCount == 0) {
                hideWorkspace();
            }
        }
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * Starts dragging an item when a touch-mode long press hits a view inside a page, unless the
     * folder came from the AppHub. It always returns false.
     */
    public boolean onItemLongClick(View view) {
        if (view.isInTouchMode()
                && view.getParent() instanceof CellLayout) {
            CellLayout parent = (CellLayout) view.getParent();
            prepareForClose();
            // ignore sources from AppHub
            if (!fromAppHub) {
                parent.markChildAsNew(view);
                int coord[] = parent.getChildCell(view);
                // The view's y position is moved by the vertical scroll, so the drag starts where
                // the icon is drawn.
                dragController.startDrag(view, parent, coord[0], coord[1]
                        - getScrollY(), view.getTag(), DragController.FLAG_DEFAULT);
                invalidate();
            }
        }
        return false;
    }

    /**
     * Scans pages from the given index for the first one not full and returns its index and child
     * count, with -1000 when none has room.
     */
    public int[] findFreeSlot(int screen) {        
        int count = getScreenCount();
        int slot[] = scratchSlot;
        slot[0] = -1000;
        int x = screen;
        for (; x < count; x++) {
            View child = getScreenView(x);
            if (child instanceof CellLayout) {
                CellLayout layout = (CellLayout) child;
                if (!layout.isFull()) {
                    slot[0] = x;
                    slot[1] = layout.getCellChildCount();
                    break;
                }               
            }
        }                
        return slot;
    }

    /**
     * Like findFreeSlot, but appends a page when all are full, or leaves -1000 when the page limit
     * stops it.
     */
    public int[] ensureSlot(int screen) {
        int slot[] = findFreeSlot(screen);
        if (slot[0] == -1000) {
            int id = getScreenCount();
            getOrCreateCellLayout(id);
            // The new page counts only if the screen count really grew, since
            // getOrCreateCellLayout may refuse at the limit.
            if (id < getScreenCount()) {
                slot[0] = id;
                slot[1] = 0;
            }
        }
        return slot;
    }

    @Override
    public void removeScreen(int screen) {
        super.removeScreen(screen);
    }

    private void syncLayoutCount() {
        pageIndicator.setIndicator(getCurrentScreen(), getScreenCount(), 0);
    }

    /**
     * Removes empty pages from the last one back, but never the last remaining page.
     */
    public void removeEmptyCellLayouts() {
        int screenCount = getScreenCount();
        int xCount = screenCount;
        // Counting down keeps the lower indexes valid while later pages are removed.
        while (xCount > 0) {
            View child = getScreenView(--xCount);
            if (child instanceof CellLayout) {
                CellLayout layout = (CellLayout) child;
                if (layout.getCellChildCount() == 0) {
                    if (screenCount > 1) {
                        removeScreen(xCount);
                        screenCount--;
                    }
                }
            }
        }
    }

    public void closeAndRefresh() {
        removeEmptyCellLayouts();
        snapToScreen(getCurrentScreen(), 0, false);
    }

    
    /**
     * Inserts a view at cell 0 of a page and pushes each page's last view onto the next, up to the
     * first page with room. It throws when no room can be made and returns the screen argument.
     */
    public int insertView(View child, int screen) {
        int[] slotArray = ensureSlot(screen);
        int slot = slotArray[0];
        if (slot == -1000) {
            throw new IllegalStateException("no slot shelter the view");
        }
        View current = child;
        // Each page gets the view evicted from the page before it, so one insert can ripple across
        // several pages.
        for (int x = screen; x <= slot; x++) {
            View view = getScreenView(x);            
            if (view instanceof CellLayout) {
                CellLayout layout = (CellLayout)view;                
                current = layout.addChildEvictingLast(current, 0, false);
                layout.arrangeAll();
            }
        }
        return screen;
    }

    public void setConfig(LayoutConfig config) {
        this.config = config;
    }

    /**
     * While a scroll heads to another page, that target page counts as current for touch routing.
     */
    public View getCurrentView() {
        int screen = getCurrentScreen();
        int nextScreen = getNextScreen();
        if (nextScreen != -1000) {
            return getScreenView(getNextScreen());
        }
        return getScreenView(screen);
    }

    /**
     * Clears the pages and refills them from a shallow copy of the items, then returns to the
     * saved page.
     */
    private void rebuildItems() {
        if (launcher != null) {
            removeCellLayouts();
            addItemsToFolder((ArrayList) folderInfo.getItems().clone());
            setCurrentScreen(folderInfo.getScreenIndex());
        }
    }

    /**
     * Places a dropped item in the first free slot and sets its cell and rank, inflating a view if
     * none is passed.
     */
    private void placeItem(AtomItemInfo item, View view) {
        int[] slotArray = ensureSlot(0);
        if (slotArray[0] != -1000) {
            FolderCelllayout layout = (FolderCelllayout) getScreenView(slotArray[0]);
            if (layout != null) {
                item.setCell(slotArray[1]);
                if (view == null) {
                    view = launcher.inflateAppView(R.layout.application, layout, item);
                }
                // Foreign layout params are wrapped in cell params so rank and isNew can be set.
                if (view.getLayoutParams() != null && !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                    view.setLayoutParams(new CellLayout.LayoutParams(view
                            .getLayoutParams()));
                }
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    lp = new CellLayout.LayoutParams(item.getCell(), 0, 0);
                } else {
                    lp.rank = item.getCell();
                }
                int index = item.getCell();
                if ((index >= 0) && (index < 0 || index >= layout.getChildCount())) {
                    layout.addChild(view, index, true);
                } else {
                    item.setScreen(maxCells + 2);
                }
            }
        }
    }

    /**
     * Packs items in list order into the first free slots from page 0, inflating a view for each,
     * and stops if a page lookup fails.
     */
    private void addItemsToFolder(ArrayList items) {
        for (int x = 0; x < items.size(); x++) {
            AtomItemInfo item = (AtomItemInfo) items.get(x);
            int slotArray[] = ensureSlot(0);
            if (slotArray[0] != -1000) {
                FolderCelllayout layout = (FolderCelllayout) getScreenView(slotArray[0]);
                if (layout == null) {
                    return;
                }
                View view = launcher.inflateAppView(R.layout.application, layout, item);
                if (view.getLayoutParams() != null && !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                    view.setLayoutParams(new CellLayout.LayoutParams(view
                            .getLayoutParams()));
                }
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    lp = new CellLayout.LayoutParams(slotArray[1], 0, 0);
                } else {
                    lp.rank = slotArray[1];
                }
                // Items whose stored place differs are updated and flagged new; items saved at
                // cells 0 and 2 become 0 and 1, with the second flagged.
                if (slotArray[0] != item.getScreen()
                        || slotArray[1] != item.getCell()) {
                    item.setScreen(slotArray[0]);
                    item.setCell(slotArray[1]);
                    lp.isNew = true;
                }
                layout.addChild(view, slotArray[1], true);
            }
        }
    }

    /**
     * Places the edit field over the title strip and the title bubble at the anchor, and lays
     * pages side by side from x 0 at the top padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int paddingTop = getPaddingTop();
        int nextLeft = 0;
        for (int x = 0; x < childCount; x++) {
            View child = getChildAt(x);
            int width = child.getMeasuredWidth();
            int left;
            int top;
            if (child == editField) {
                left = horizontalPadding;
                top = getPaddingTop() - titleHeight + titlePadding;
            } else if (child == titleView) {
                left = anchorX;
                top = anchorY;
            } else {
                left = nextLeft;
                nextLeft += width;
                top = paddingTop;
            }
            int height = child.getMeasuredHeight();
            int right = left + width;
            int bottom = top + height;
            child.layout(left,top,right,bottom);
        }
    }

    /**
     * Used for the page indicator: drawn only when the folder spans more than one screen.
     */
    @Override
    public boolean isScrollFinished() {
        return getScreenCount() > 1;
    }

    /**
     * Despite the name, this asks the launcher to close the folder.
     */
    public void hideWorkspace() {
        launcher.closeFolderOrGarden();
    }

    /**
     * While open and idle, a pending drop first moves the dragged view into a free folder slot. A
     * drag outside the band moves it to the workspace and closes the folder, unless it is still on
     * its start side. It always returns false.
     */
    @Override
    public boolean acceptDrop(DropTarget source, int x, int y,
            View dragView, Object dragInfo, int xOffset) {
        if (state == 2 && animStartTime == -1L) {
            // lastSlot -1 means the pending item hasn't been moved in yet, so this happens once
            // per drag.
            if (pendingDrop && lastSlot == -1) {
                int[] slot = ensureSlot(0);
                if (slot[0] != -1000) {
                    FolderCelllayout layout = (FolderCelllayout) getScreenView(slot[0]);
                    CellLayout other = (CellLayout) dragView.getParent();
                    if (moveItemIn(layout, other, dragView, slot[1])) {
                        dragController.setDropTarget(layout);
                    }
                }
            }
            // y becomes content-relative, matching the hover band.
            y -= getScrollY();
            if (y < hoverTop || y > hoverBottom) {
                if (folderInfo == null || !folderInfo.isReadOnly()) {
                    // A drag still on the side it started from is ignored; crossing to the other
                    // side clears the marker.
                    if (dropDirection != 0) {
                        int dirTest = y < hoverTop ? -1 : 1;
                        if (dirTest == dropDirection) {
                            return false;
                        }
                        dropDirection = 0;
                    }
                    moveViewIntoFolder(dragView);
                    launcher.closeFolderOrGarden();
                }
            }
        }
        return false;
    }

    /**
     * Closes the folder first, then either sends an outside drop to the workspace or hands the
     * drop to the item's page. While open, it also finishes a pending drop into the folder.
     */
    @Override
    public void onDrop(DropTarget source, int x, int y, View dragView,
            Object dragInfo) {
        hideWorkspace();
        y -= getScrollY();
        // Outside drops count unless they are on the side marked by dropDirection; read-only
        // folders refuse them and shake the icon in edit mode.
        if ((y < hoverTop && dropDirection != -1)
                || (y > hoverBottom && dropDirection != 1)) {
            if (folderInfo != null && folderInfo.isReadOnly()) {

                if ((dragView instanceof BubbleTextView)
                        && Launcher.isEditMode()) {
                    ((BubbleTextView) dragView).startShake(0);
                }
                return;
            }
            moveViewIntoFolder(dragView);
            launcher.closeFolderOrGarden();
        }
        // Once the folder is no longer open, the drop goes to whatever page now holds the view, at
        // its cell.
        if (state != 2) {
            CellLayout parent = (CellLayout) dragView.getParent();
            int coord[] = parent.getChildCell(dragView);
            parent.onDrop(parent, coord[0], coord[1], dragView, dragInfo);
        } else {
            // If acceptDrop never moved the item in, it is taken from its page here, placed, and
            // added to the folder.
            if (pendingDrop) {
                if (lastSlot == -1) {
                    CellLayout parent = (CellLayout) dragView.getParent();
                    lastSlot = parent.getCellIndex(dragView);
                    dropLayout = parent;
                    parent.removeChildView(dragView);
                    placeItem((AtomItemInfo) dragView.getTag(), dragView);
                }
                folderInfo.addItem((AtomItemInfo) dragView.getTag());
                pendingDrop = false;
                dropDirection = 0;
            }
            invalidateTitle(dragView);
        }
    }

    @Override
    public void onDragEnter(DropTarget source, int x, int y, View dragView,
            Object dragInfo) {
    }

    /**
     * Clears the start-side marker once the drag crosses into the band from that side.
     */
    @Override
    public void onDragOver(DropTarget source, int x, int y, View dragView,
            Object dragInfo) {
        y -= getScrollY();
        if (dropDirection != 0) {
            if (dropDirection == -1) {
                if (y > hoverTop)
                    dropDirection = 0;
            } else {
                if (y < hoverBottom) {
                    dropDirection = 0;
                }
            }
        }
    }

    @Override
    public void onDragExit(DropTarget source, int x, int y, View dragView,
            Object dragInfo) {
    }

    /**
     * Both directions refuse, so this folder never takes part as a drag source or destination
     * through these checks.
     */
    @Override
    public boolean acceptDragFrom(DropTarget source, View dragView, int flags) {
        return false;
    }

    @Override
    public boolean acceptDragTo(DropTarget source, View dragView, int flags) {
        return false;
    }

    /**
     * lastSlot and dropLayout record where a pending item was taken from, so moveViewIntoFolder
     * can put it back at the same index.
     */
    private int lastSlot;
    private CellLayout dropLayout;
    private boolean pendingDrop;
    /**
     * -1 above the band, 1 below, 0 unset; set in layoutFolder and cleared once the drag enters
     * the band or drops.
     */
    private int dropDirection;

    /**
     * A pending drop exists only when the folder opens in edit mode during an active drag; the
     * slot record is always cleared.
     */
    private void resetDragState() {
        if (Launcher.isEditMode()) {
            DragController dragController = DragController.getInstance();
            pendingDrop = dragController.active;
            if (pendingDrop) {
            }
        } else {
            pendingDrop = false;
        }
        lastSlot = -1;
        dropLayout = null;
    }

    /**
     * Moves the pending dragged view from its page into the given folder slot, records where it
     * came from and adds it to the folder. It returns false when there is no pending drop or it
     * was already done.
     */
    public boolean moveItemIn(FolderCelllayout layout, CellLayout cellLayout,
            View view, int cellIndex) {
        boolean res = false;
        // Runs once per pending drop, because lastSlot is set on the first success.
        if (state == 2 && pendingDrop && lastSlot == -1) {
            lastSlot = cellLayout.getCellIndex(view);
            dropLayout = cellLayout;
            cellLayout.removeChildView(view);
            AtomItemInfo item = (AtomItemInfo) view.getTag();
            int screen = indexOfScreen(layout);
            if (view.getLayoutParams() != null
                    && !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                view.setLayoutParams(new CellLayout.LayoutParams(view.getLayoutParams()));
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            lp.rank = cellIndex;
            // The item is flagged new only if its page or cell changed, so syncItemPositions saves
            // just real moves.
            if (screen != item.getScreen() || cellIndex != item.getCell()) {
                item.setScreen(screen);
                item.setCell(cellIndex);
                lp.isNew = true;
                lp.rank = cellIndex;
            }
            layout.addChild(view, cellIndex, true);
            folderInfo.addItem(item);
            res = true;
        }
        return res;
    }
}
