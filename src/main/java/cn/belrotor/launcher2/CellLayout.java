/*
 * Arranges launcher icon views on a grid of fixed-size pixel slots, keeping them in an ordered
 * list whose index decides which slot each view occupies. Each view's slot corner is stored in its
 * LayoutParams cellX and cellY, and onLayout places the child there directly. Adding, removing or
 * reordering changes the list first. arrangeChildren then moves each child whose stored corner no
 * longer matches its index slot, animating it from its old place. Touch interception records the
 * hit child in a shared TouchState that getTag returns. The drag callbacks combine that state with
 * nearest-cell lookups to drop a view back into its slot or into a folded icon under the point.
 */
package cn.belrotor.launcher2;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.lib.BitmapPool;

import java.util.Iterator;
import java.util.LinkedList;

import mobi.espier.launcher6.R;

/**
 * Acts as its own drop target: onDrop, onDragOver and getDropTargetRect cast the target argument
 * to CellLayout, so only CellLayouts may be passed as targets.
 */
public class CellLayout extends ViewGroup implements DropTarget, ChildContainer {
    /**
     * True from enterEditMode until exitEditMode; while true, moves are played through
     * BubbleTextView.playAnimation instead of View.startAnimation.
     */
    private boolean mDragging = false;
    /**
     * Set at the end of enterEditMode and cleared at the end of exitEditMode; it guards
     * exitEditMode, keeps the dispatchDraw wobble loop running and makes a view returned by a drop
     * shake again.
     */
    protected boolean mInEditMode = false;
    /**
     * Whether the most recent ACTION_DOWN landed on a child; reported by hasTouchTarget.
     */
    private boolean mTouchHit = false;
    /**
     * Divisors for animateSpreadOut, indexed by half the distance of a column or row from the grid
     * centre, measured in half cells. Six entries cover grids of up to 12 columns and 12 rows:
     * column 11 of 12 gives a distance of 11 and index 5.
     */
    static final int[] SPREAD_FACTORS = { 2, 4, 8, 16, 32, 64 };

    /**
     * Static, so one switch applies to every CellLayout: while true, arrangeChildren returns 0
     * without moving any child.
     */
    static boolean sDisableUpdates = false;
    /**
     * Direction for animateSpreadOut: true animates icons from their offsets into their slots,
     * false from their slots out to the offsets.
     */
    static boolean sSpreadOutward = true;
    protected static float sScale = 1.0f;

    /**
     * Title given to folders that createFolderFrom builds from a single item.
     */
    protected String mDefaultFolderName;
    /**
     * Checked at the start of onDrop: when non-null, the drop handles only this folder and then
     * clears the field.
     */
    protected FolderInfo mPendingFolder;
    /**
     * Folded icon currently hovered by a drag; onDragOver and onDragExit hand it to
     * releaseHoverView.
     */
    protected BubbleTextView mHoverView;
    /**
     * Index 0 holds the cell index last hovered in onDragOver; index 1 holds edge flags ORed
     * together while the drag stays over that index, reset to 0 when the index changes.
     */
    protected int[] mLastHoverCell = new int[2];
    
    /**
     * Scratch objects reused to avoid allocation; a value returned in one of them is overwritten
     * by the next call that reuses it.
     */
    protected RectF mTempRectF = new RectF();
    protected Matrix mMatrix = new Matrix();
    /**
     * Shared result of getCellRect, also used for hit tests in onInterceptTouchEvent and returned
     * by getDropTargetRect, so copy it before another such call.
     */
    protected final Rect mTempRect = new Rect();
    protected Rect mHoverRect = new Rect();
    /**
     * Returned by getChildCell and reused by onLayout for the screen location, so a corner read
     * through getChildCell does not survive a layout pass.
     */
    int[] mLocationOnScreen = new int[2];
    /**
     * Returned by getCellXY.
     */
    int[] mTempCellXY = new int[2];

    /**
     * Pitch of one slot in pixels; slot corners step by these amounts.
     */
    protected int mCellWidth;
    protected int mCellHeight;
    protected int mWidthHint;
    protected int mHeightHint;
    /**
     * Exact size at which every child is measured and laid out; it may be smaller than the slot
     * pitch.
     */
    protected int mChildWidth = 64;
    protected int mChildHeight = 64;
    /**
     * Subtracted from the cell size only when sizing the bitmap pool in setConfig.
     */
    protected int mOffsetX = 0;
    protected int mOffsetY = 0;
    /**
     * Pixel position of the first slot's corner inside this view.
     */
    protected int mLeftPadding;
    protected int mTopPadding;
    protected int mMaxCells = 10;

    /**
     * Columns used to turn list indices into slots and back; mCountY only bounds pointToCellIndex
     * and the spread animation.
     */
    protected int mCountX = 4;
    protected int mCountY = 4;
    /**
     * Most cell children this layout holds: isFull compares against it and addChildEvictingLast
     * trims to it; a value of 0 makes isFull always true.
     */
    protected int mCapacity = 0;

    /**
     * Children in slot order: index i occupies the slot from getCellRect(i). This order is
     * separate from the ViewGroup child order, where super.addView always appends.
     */
    protected LinkedList mCellChildren = new LinkedList();
    /**
     * Used by onLayout to notify the wallpaper of a drop.
     */
    private final WallpaperManager mWallpaperManager;
    
    /**
     * Single TouchState reused for every touch and stored as this view's tag.
     */
    private final TouchState mTouchState = new TouchState();
    
    public CellLayout(Context context) {
        this(context,null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setAlwaysDrawnWithCacheEnabled(false);
        mWallpaperManager = WallpaperManager.getInstance(getContext());
        mDefaultFolderName = context.getResources().getString(R.string.default_folder_name);
    }
    
    /**
     * Nothing happens unless at least one of the three values changes, and a relayout is requested
     * only if there are children. Stored pixel corners are left as they are, so realignChildren or
     * arrangeChildren must run to move children onto the new grid.
     */
    void setGridCounts(int capacity, int countX, int countY) {
        if (mCapacity != capacity || mCountX != countX || mCountY != countY) {
            mCapacity = capacity;
            mCountX = countX;
            mCountY = countY;
            if (getChildCount() > 0) {
                requestLayout();
            }
        }
    }
    
    /**
     * columns and rows go both to the size hints and to the grid counts; no children exist yet, so
     * setGridCounts requests no layout.
     */
    public CellLayout(Context context, int maxItemCount, int columns, int rows, LayoutConfig config) {
        this(context);
        mWidthHint = columns;
        mHeightHint = rows;
        setGridCounts(maxItemCount, columns, rows);
        setConfig(config);
    }
    
    /**
     * Copies the slot metrics from the config; until this runs the cell size is 0 and
     * pointToNearestCell would divide by zero. The bitmap pool gets the cell size minus the
     * offsets: an 80x100 cell with offsets 8 and 12 prepares 72x88 ARGB_8888 bitmaps.
     */
    void setConfig(LayoutConfig config){
        mCellWidth = config.cellWidth;
        mCellHeight = config.cellHeight;
        mChildWidth = config.childWidth;
        mChildHeight = config.childHeight;
        mMaxCells = config.maxCells;
        mOffsetX = config.offsetX;
        mOffsetY = config.offsetY;
        mLeftPadding = config.leftPadding;
        mTopPadding = config.topPadding;
        
        BitmapPool.prepare(mCellWidth- mOffsetX, mCellHeight- mOffsetY, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Returns the TouchState recorded by onInterceptTouchEvent rather than a plain tag; it is null
     * until the first ACTION_DOWN or ACTION_UP has been intercepted.
     */
    @Override
    public Object getTag() {
        return readTouchTag();
    }
    
    /**
     * Maps a list index to its slot: column index % mCountX and row index / mCountX, scaled by the
     * cell size, plus padding, sized to the child size. With 4 columns, an 80x100 cell and padding
     * 10 and 20, index 6 is column 2, row 1, giving left 170 and top 120. Indices past the grid
     * yield further rows.
     */
    Rect getCellRect(int index){
        final Rect myRect = mTempRect;
        int x = index % mCountX;
        int y = index / mCountX;
        final int dx = x * mCellWidth + mLeftPadding;
        final int dy = y * mCellHeight + mTopPadding;
        myRect.set(dx, dy, dx + mChildWidth, dy + mChildHeight);
        return myRect;
    }

    
    /**
     * Same corner as getCellRect without the size, written into the shared mTempCellXY.
     */
    public int[] getCellXY(int index){
        int[] xyRes = mTempCellXY;
        int x = index % mCountX;
        int y = index / mCountX;
        final int dx = x * mCellWidth + mLeftPadding;
        final int dy = y * mCellHeight + mTopPadding;
        xyRes[0] = dx;
        xyRes[1] = dy;
        return xyRes;
    }
    
    /**
     * Inverse of getCellXY for a pixel point. It returns -1 if the point lies left of or above the
     * padding, or beyond the mCountX by mCountY slots. With the metrics above, (175, 125) gives dx
     * 165 and dy 105, so column 2, row 1 and index 6. The result is not checked against the child
     * count.
     */
    int pointToCellIndex(int x, int y){
        int dx = x - mLeftPadding, dy = y - mTopPadding;
        if (dx < 0 || dy < 0 || dx >= mCountX * mCellWidth 
                || dy >= mCountY * mCellHeight) {
            return -1;
        }else{
            return dx / mCellWidth  + (dy / mCellHeight) *mCountX;
        }
    }
    
    /**
     * Index for inserting or hovering, clamped to 0 through the child count, where the count
     * itself means after the last child. Columns are not clamped, so a point right of the grid
     * spills into the next row's indices, and the row term is dropped when the raw y is negative.
     * With 7 children, (175, 125) gives 6, and a point in row 2, column 0 gives 8, clamped to 7.
     */
    int pointToNearestCell(int x, int y){
        int column = (x - mLeftPadding) / mCellWidth;
        int row = (y - mTopPadding) / mCellHeight;
        int idx = column + (y >= 0? (row * mCountX) :  0);
        if(idx < 0) {
            idx = 0;
        }else if(idx > getCellChildCount()){
            idx  = getCellChildCount();
        }
        return idx;
    }
    
    /**
     * List position of the child, or -1 when it is not a cell child of this layout.
     */
    public int getCellIndex(View child) {
        return mCellChildren.indexOf(child);
    }
    
    /**
     * Null for any index outside the list, including the after-last index from pointToNearestCell.
     */
    public View getCellView (int index){
        if(index < 0 || index >= mCellChildren.size()){
            return null;
        }
        return (View) mCellChildren.get(index);
    }
    
    /**
     * x and y are a pixel corner, not a column and row: onLayout uses them directly as the child's
     * left and top. The layout request makes the next pass place the child there.
     */
    void setChildCell(View child, int x, int y) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp == null  || !(lp instanceof LayoutParams)) {
            lp = new LayoutParams(0, 1, 1);
        }
        lp.cellX = x;
        lp.cellY = y;
        child.requestLayout();
    }
    
    /**
     * Reads the stored pixel corner into the shared mLocationOnScreen array; the child must carry
     * this class's LayoutParams.
     */
    public int[] getChildCell(View child) {
        int[] cellXY = mLocationOnScreen;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        cellXY[0] = lp.cellX;
        cellXY[1] = lp.cellY;
        return cellXY;
    }
    
    /**
     * A negative index counts back from the end, with -1 meaning append. With 5 children, -1 gives
     * 5 and -3 gives 3, and any index still outside 0 to 5, such as 9, becomes 5. rank is written
     * only here, so it holds the index at insertion time.
     */
    private void addChildInternal(View child, int index, boolean avoidReposition) {
        int n = mCellChildren.size();
        if (index < 0) {
            index = n + 1 + index;
        }
        int childIndex = index < 0 || index > n ? n : index;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if(lp != null){
            lp.rank = childIndex;
        }
        super.addView(child);
        // Placing the child at its slot first makes arrangeAll find it already in place and leave
        // it unanimated; otherwise it slides in from whatever corner it carried.
        if (avoidReposition == true) {
            Rect rect = getCellRect(childIndex);
            setChildCell(child, rect.left, rect.top);
        }
        // Inserting into the list shifts each later child one index on, and arrangeAll then
        // animates each of them to its new slot.
        mCellChildren.add(childIndex, child);
        arrangeAll();
    }
    
    /**
     * After the insert has arranged all children, the new child's corner is moved to the right
     * edge of the last slot within capacity. It is laid out just past the grid until a later
     * arrange slides it back to its index slot.
     */
    protected void addChildAtEnd(View child, int insertIndex) {
        addChildInternal(child, insertIndex, false);
        Rect rect = getCellRect(mCapacity - 1);
        setChildCell(child, rect.right, rect.top);
    }
    
    void addChild(View child, int insertIndex, boolean avoidReposition) {
        addChildInternal(child, insertIndex, avoidReposition);
    }

    
    /**
     * Removes the child from the source list and closes the gap there before inserting it here,
     * already placed at its new slot.
     */
    protected void moveChildFromLayout(CellLayout from, View child, int to) {
        from.removeChildView(child);
        from.arrangeAll();
        addChild(child, to, true);
        arrangeAll();
    }
    
    /**
     * Sends a synthetic ACTION_MOVE at (x, y) to the parent Workspace's forwardTouch, so the
     * parent must be a Workspace. The event is recycled right afterwards, so the receiver must not
     * keep it.
     */
    protected void simulateTouch(int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1.0f, 1.0f, 1);
        ev.setAction(MotionEvent.ACTION_MOVE);
        ev.setLocation(x, y);
        ((Workspace) getParent()).forwardTouch(ev, false);
        ev.recycle();
    }
    
    /**
     * Inserts like addChild. If the list then exceeds mCapacity, it drops the last cell child from
     * both the list and the ViewGroup and returns it; otherwise it returns null. The evicted view
     * may be the new one: with capacity 16 and 16 children, inserting at -1 places it at 16 and
     * removes it again. Its animation is cleared so it does not keep running after removal.
     */
    public View addChildEvictingLast(View child, int insertIndex, boolean avoidReposition) {
        addChildInternal(child, insertIndex, avoidReposition);
        View toRemove = null;
        if (mCellChildren.size() > mCapacity) {
            toRemove = (View) mCellChildren.removeLast();
            toRemove.clearAnimation();
            removeView(toRemove);
        }
        return toRemove;
    }

    /**
     * Removes the child from the list and the ViewGroup without re-arranging the others; callers
     * follow with arrangeAll. It returns true even if the child was not listed, and it needs the
     * child's LayoutParams to be set.
     */
    boolean removeChildView(View child) {
        mCellChildren.remove(child);
        child.clearAnimation();
        removeView(child);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.needsLayout = true;
        return true;
    }
    
    /**
     * Clears both the ViewGroup children and the slot list so the two stay consistent.
     */
    void removeAllCells() {
        removeAllViews();
        mCellChildren.clear();
    }
    
    public boolean isFull(){
        return mCellChildren.size() >= mCapacity;
    }

    public int getCellChildCount(){
        return mCellChildren.size();
    }
    
    /**
     * 300 ms before Ice Cream Sandwich and 400 ms from it on, for the spread animation.
     */
    static final int getAnimationDuration() {
        if(AppUtils.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            return 300; // milliseconds
        }else{
            return 400; // milliseconds
        }
    }
    
    /**
     * Animates every visible BubbleTextView between its slot and a point pushed away from the grid
     * centre, after resolveOverlaps has made list order match positions. For 4 columns of width
     * 80, columns 0 to 3 give xDiff -3, -1, 1 and 3, and deltaX -180, -200, 200 and 180, since
     * 80/4 + 160 = 180 and 80/2 + 160 = 200. A centre column in an odd grid gets 0.
     */
    void animateSpreadOut() {
        boolean spreadOutward = sSpreadOutward;
        int count = getCellChildCount();
        int countX = mCountX;
        int countY = mCountY;
        int width = mCellWidth;
        int height = mCellHeight;
        int duration = getAnimationDuration();
        resolveOverlaps();
        View child;
        TranslateAnimation translate;
        for (int i = 0; i < count; i++) {
            child = getCellView(i);
            if (child instanceof BubbleTextView && child.getVisibility() == View.VISIBLE) {
                BubbleTextView view = (BubbleTextView) child;
                int xDiff = i % countX * 2 - countX + 1;
                int deltaX = 0;
                if (xDiff < 0) {
                    deltaX = -width / SPREAD_FACTORS[-xDiff / 2] - width * 2;
                } else if (xDiff > 0) {
                    deltaX = width / SPREAD_FACTORS[xDiff / 2] + width * 2;
                }
                // Rows follow the same rule, using the row index i / countX, mCountY and the cell
                // height.
                int yDiff = i / countX * 2 - countY + 1;
                int deltaY = 0;
                if (yDiff < 0) {
                    deltaY = -height / SPREAD_FACTORS[-yDiff / 2] - height * 2;
                } else if (yDiff > 0) {
                    deltaY = height / SPREAD_FACTORS[yDiff / 2] + height * 2;
                }
                if (spreadOutward) {
                    translate = new TranslateAnimation(deltaX, 0, deltaY, 0);
                } else {
                    translate = new TranslateAnimation(0, deltaX, 0, deltaY);
                }
                translate.setDuration(duration);
                if (mDragging) {
                    view.playAnimation(translate);
                } else {
                    view.startAnimation(translate);
                }
            }
        }
        
    }
    
    /**
     * Moves each BubbleTextView whose stored corner differs from the slot of its list index, and
     * returns how many of those moves were animated. Animated moves last 200 ms and start 40 ms
     * apart, so the third one begins at 80 ms. GONE children move without animation and add no
     * delay, and children of other types stay where they are.
     */
    int arrangeChildren(boolean animate) {
        if (sDisableUpdates) {
            return 0;
        }
        int n = getCellChildCount();
        int curDelay = 0, incDelay = 40, moveCtr = 0, dur = 200;
        for(int pos = 0; pos < n; pos++){
            if (getCellView(pos) instanceof BubbleTextView) {
                BubbleTextView child = (BubbleTextView) getCellView(pos);
                int[] oldPos = getChildCell(child);
                Rect newPos = getCellRect(pos);
                // Both corners are pixel values, so equal values mean the child is already in its
                // slot.
                if (oldPos[0] != newPos.left || oldPos[1] != newPos.top) {
                    int newLeft = newPos.left;
                    int newTop = newPos.top;
                    setChildCell(child, newLeft, newTop);
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    lp.needsLayout = true;
                    // A child moved to another slot is saved with the next position save.
                    lp.isNew = true;
                    if(animate && (child.getVisibility() != View.GONE)){
                        // The offset is measured from the new layout position, so the view appears
                        // to start at its old place: a move from left 90 to 170 starts at -80 and
                        // ends at 0.
                        TranslateAnimation trl = 
                                new TranslateAnimation(oldPos[0] - newLeft, 0.0f, 
                                        oldPos[1] - newTop, 0.0f);
                        trl.setDuration(dur);
                        trl.setStartOffset(curDelay);
                        if(mDragging){
                            child.playAnimation(trl);
                        }else{
                            child.startAnimation(trl);
                        }
                        curDelay += incDelay;
                        moveCtr++;
                    }
                }
            }
        }
        return moveCtr;
    }
    
    /**
     * Animated arrange, used after each insert.
     */
    public int arrangeAll(){
         return arrangeChildren(true);
    }
    
    /**
     * Snaps each BubbleTextView to the slot of its list index without animation and without
     * marking it new, regardless of sDisableUpdates.
     */
    void realignChildren() {
        final int n = getCellChildCount();
        View child = null;
        for (int pos = 0; pos < n; pos++) {
            child = getCellView(pos);
           if (child instanceof BubbleTextView) {
                Rect rect = getCellRect(pos);
                setChildCell(child, rect.left, rect.top);
            }
        }
    }
    
    /**
     * Changes only the list order; views keep their corners until arrangeChildren moves them. For
     * A B C D, moving 0 to 2 gives B C A D, while moving 0 to 3 finds 3 children left and appends,
     * giving B C D A. from must be a valid index.
     */
    void reorderChild(int from, int to){
        View viewFrom = (View) mCellChildren.get(from);
        mCellChildren.remove(viewFrom);
        int n = mCellChildren.size();
        if(to >= n){
            mCellChildren.addLast(viewFrom);
        } else {
            mCellChildren.add(to, viewFrom);
        }
    }

    /**
     * Requests a redraw only for visible BubbleTextViews that have no cached bitmap yet.
     */
    public void invalidateUnattachedIcons() {
        int count = getCellChildCount();
        for (int pos = 0; pos < count; pos++) {
            View child = getCellView(pos);
            if (child != null && (child instanceof BubbleTextView)
                    && child.getVisibility() == View.VISIBLE) {
                BubbleTextView btView = (BubbleTextView) child;
                if(btView.getCachedBitmap() == null){
                    child.invalidate();
                }
            }
        }
    }

    /**
     * Drops the drawing cache of every BubbleTextView that has a cached bitmap, visible or not.
     */
    public void destroyIconCaches() {
        int count = getCellChildCount();
        for (int pos = 0; pos < count; pos++) {
            View child = getCellView(pos);
             if (child != null && child instanceof BubbleTextView) {
                BubbleTextView view = (BubbleTextView) child;
                if (view.getCachedBitmap() != null) {
                    child.destroyDrawingCache();
                }
            }
        }
    }
    

    /**
     * Calls startShake on each visible BubbleTextView with its position modulo 3, so neighbours
     * differ, and starts the wobble when wobbling is enabled. There is no guard, so a second call
     * restarts both.
     */
    public void enterEditMode() {
        if (!mDragging) {
            mDragging = true;
        }
        int count = getCellChildCount();
        for (int pos = 0; pos < count; pos++) {
            View child = getCellView(pos);
            if (child != null && child instanceof BubbleTextView && child.getVisibility() == View.VISIBLE) {
                BubbleTextView bubbleTextView = (BubbleTextView)child;
                bubbleTextView.startShake(pos%3);
            }
        }
        if (Launcher.sWobbleEnabled) {
            startWobble();
        }
        mInEditMode = true;
    }

    /**
     * Does nothing unless edit mode is on; otherwise it resets every BubbleTextView, hidden ones
     * included.
     */
    public void exitEditMode() {
        if (mInEditMode) {
            if (mDragging) {
                mDragging = false;
            }
            int count = getCellChildCount();
            for (int pos = 0; pos < count; pos++) {
                View child = getCellView(pos);
                if (child != null && child instanceof BubbleTextView) {
                    BubbleTextView bubbleTextView = (BubbleTextView)child;
                    bubbleTextView.resetState();
                }
            }
            if (Launcher.sWobbleEnabled) {
                stopWobble();
            }
            // Clearing this also stops the frame loop in dispatchDraw.
            mInEditMode = false;
        }
    }
    
    /**
     * Draws faded icons on one side of y, judged by top edge: lower selects children whose top is
     * greater than y, otherwise those at or above it. Together the two calls cover each visible
     * icon once. Drawing follows list order.
     */
    public void drawIconsFiltered(Canvas canvas, int y, boolean lower, int localAlpha) {
        Iterator iterator = mCellChildren.iterator();
        if(lower) {
            while (iterator.hasNext()) {
                View child = (View) iterator.next();
                if (child.getVisibility() == View.VISIBLE && (child instanceof BubbleTextView)
                        && child.getTop() > y) {
                    BubbleTextView btView = (BubbleTextView) child;
                    btView.drawFadedIcon(canvas, localAlpha);
                }
            }
        } else {
            while (iterator.hasNext()) {
                View child = (View) iterator.next();
                if (child.getVisibility() == View.VISIBLE && (child instanceof BubbleTextView)
                        && child.getTop() <= y) {
                    BubbleTextView btView = (BubbleTextView) child;
                    btView.drawFadedIcon(canvas, localAlpha);
                }
            }
        }
    }
    
    /**
     * Draws every visible BubbleTextView faded, in list order.
     */
    public void drawIcons(Canvas canvas, int localAlpha) {
        Iterator iterator = mCellChildren.iterator();
        while (iterator.hasNext()) {
            View child = (View) iterator.next();
            if (child.getVisibility() == View.VISIBLE && (child instanceof BubbleTextView)) {
                BubbleTextView btView = (BubbleTextView) child;
                btView.drawFadedIcon(canvas, localAlpha);
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                               View overrides
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void dispatchDraw(Canvas canvas) {
        // While edit mode runs with wobbling enabled, the wobble animation is advanced to the
        // current time. As long as getTransformation reports more frames, another redraw is
        // posted, giving a frame loop for the whole layout.
        if(Launcher.sWobbleEnabled){
            final boolean animate = mInEditMode;
            if(animate){ 
                if(mWobble.getTransformation(System.currentTimeMillis(), null)){
                    postInvalidate();
                }
            }
        }
        super.dispatchDraw(canvas);
    }


    /**
     * Cancels pending long presses on every ViewGroup child, not only listed cells.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.cancelLongPress();
        }
    }
    
    /**
     * Asks the parents to bring the focused child's area on screen.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    /**
     * Never intercepts: it only records which child an ACTION_DOWN hit and clears the record on
     * ACTION_UP, leaving it unchanged for other actions. The record goes into mTouchState and the
     * tag, where getTag and getDraggedChild read it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        final TouchState ts = mTouchState;
        if (action == MotionEvent.ACTION_DOWN) {
            final Rect rrect = mTempRect;
            View v = null;
            // Scroll offsets turn the event point into child layout coordinates.
            int ix = (int)ev.getX() + getScrollX();
            int iy = (int)ev.getY() + getScrollY();
            boolean res = mTouchHit = false;
            // Children are tested from last drawn to first, so the topmost view under the point
            // wins.
            for (int idx = getChildCount() - 1; idx >= 0; idx--) {
                v = getChildAt(idx);
                // A hidden view still counts while it is animating.
                if(v.getVisibility() == View.VISIBLE || v.getAnimation() != null){
                    v.getHitRect(rrect);
                    if (rrect.contains(ix, iy)) {
                        LayoutParams lp = (LayoutParams) v.getLayoutParams();
                        ts.view = v;
                        // index is the rank set at insertion, not the current list index.
                        ts.index = lp.rank;
                        ts.active = true;
                        mTouchMissed = false;
                        res = mTouchHit  = true;
                        break;
                    }
                }
            }
            if (!res) {
                ts.view = null;
                mTouchMissed = true;
                ts.active = false;
            }
            setTag(ts);
        } else if (action == MotionEvent.ACTION_UP) {
            ts.view = null;
            ts.index = -1;
            ts.active = false;
            mTouchMissed = false;
            setTag(ts);
        }
        return false;
    }
    
    /**
     * Cells per row taken from the launcher's static settings and chosen by orientation, not this
     * layout's mCountX. The three helpers below use it: with a count of 4, (2, 1) gives index 6,
     * and index 6 gives column 2, row 1.
     */
    public static int getDefaultCellCount() {
        return Launcher.isPortrait() ? Launcher.cellCountX : Launcher.cellCountY;
    }

    public static int getIndexFromXY(int x, int y) {
        return y * getDefaultCellCount() + x;
    }

    public static int getColumnFromIndex(int theIndex) {
        return theIndex % getDefaultCellCount();
    }

    public static int getRowFromIndex(int theIndex) {
        return theIndex / getDefaultCellCount();
    }
     
    /**
     * @return the TouchState recorded by the last intercepted touch
     */
    public TouchState getTouchState(){
        return mTouchState;
    }
    
    /**
     * Rebuilds the order of the cell children from their positions when a
     * child's position no longer matches its place in the order.
     */
    public void resolveOverlaps() {
        // A child whose corner falls in a slot inside the child count, but different from its list
        // index, means the list no longer matches the positions.
        boolean hasOverlap = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cidx = getCellIndex(child);
            int[] cell = getChildCell(child);
            int idx = pointToCellIndex(cell[0], cell[1]);
            if (idx != cidx && idx >= 0 && idx < getChildCount()) {
                hasOverlap = true;
                break;
            }
        }
        // The rebuild makes one null placeholder per ViewGroup child. Each child, in ViewGroup
        // order, claims the slot its corner falls in, or slot 0 when that is out of range, or the
        // first free slot when it is taken, and is snapped to that slot. With A and B both at slot
        // 0 and C at slot 2, A keeps 0, B takes 1 and C keeps 2.
        if (hasOverlap) {
            mCellChildren.clear();
            for (int i = 0; i < getChildCount(); i++) {
                mCellChildren.add(i, null);
            }
            
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int[] cell = getChildCell(child);
                int idx = pointToCellIndex(cell[0], cell[1]);
                if (idx < 0 || idx >= getChildCount()) {
                    idx = 0;
                }
                if (mCellChildren.get(idx) != null) {
                    for (int j = 0; j < getChildCount(); j++) {
                        if (mCellChildren.get(j) == null) {
                            mCellChildren.set(j, child);
                            int[] ret = getCellXY(j);
                            setChildCell(child, ret[0], ret[1]);
                            break;
                        }
                    }
                } else {
                    mCellChildren.set(idx, child);
                    int[] ret = getCellXY(idx);
                    setChildCell(child, ret[0], ret[1]);
                }
            }
            for(int i=0;i<mCellChildren.size();i++) {
                if (mCellChildren.get(i) == null) {
                    mCellChildren.remove(i);
                }
            }
            invalidate();
        }
    }
    
    /**
     * Set by an ACTION_DOWN that hit no child, cleared by a hit or an ACTION_UP.
     */
    private boolean mTouchMissed;
    
    /**
     * Returns the stored tag as a TouchState: null before the first intercepted ACTION_DOWN or
     * ACTION_UP, and a ClassCastException if another object was set as the tag.
     */
    public TouchState readTouchTag(){
        final TouchState ts = (TouchState) super.getTag();
        if(mTouchMissed && ts.active){
            mTouchMissed = false;
        }
        return ts;
    }

    int getCellHeight(){
        return mCellHeight;
    }

    /**
     * Returns false here, so onMeasure keeps the stored corners; returning true makes onMeasure
     * move each child to the corner of its ItemInfo cell.
     */
    protected boolean isDropAllowed(int w, int h){
        return false;
    }
    /**
     * Measures every child at exactly mChildWidth by mChildHeight and takes the full spec sizes
     * for itself, ignoring the spec modes. Each child's tag is cast to ItemInfo, so it must be one
     * or null.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        boolean dropAllowed = isDropAllowed(widthSpecSize, heightSpecSize);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            ItemInfo cInfo =  (ItemInfo) child.getTag();
            if (dropAllowed) {
                int[] cell = getCellXY(cInfo.getCell());
                lp.cellX = cell[0];
                lp.cellY = cell[1];
            }
            // A size change drops the child's drawing cache and redraws it, so no cached image is
            // reused at the old size.
            if(lp.width != mChildWidth || lp.height != mChildHeight){
               child.destroyDrawingCache();
               child.invalidate();
            }
            lp.height = mChildHeight;
            lp.width = mChildWidth;
            int childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Places each non-GONE child at its stored corner with its layout size; nothing is computed
     * here, so a child moves only when its corner changes first.
     */
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childLeft = lp.cellX;
                int childTop = lp.cellY;
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
                // A one-shot drop notice: the flag is cleared and the wallpaper gets COMMAND_DROP
                // at the child's centre on screen. A 64x64 child at (170, 120) in a layout at
                // screen (0, 50) sends (202, 202).
                if (lp.dropPending) {
                    lp.dropPending = false;
                    int[] locationInLauncher = mLocationOnScreen;
                    getLocationOnScreen(locationInLauncher);
                  
                    mWallpaperManager.sendWallpaperCommand(getWindowToken(),
                      WallpaperManager.COMMAND_DROP, childLeft + locationInLauncher[0] + lp.width / 2,
                      childTop + locationInLauncher[1] + lp.height / 2, 0, null);
                }
            }
        }
    }

    /**
     * Left empty, so ViewGroup requests to turn on child drawing caches have no effect.
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }
    
    /**
     * Sets the same flag that arrangeChildren sets on a moved child.
     */
    public void markChildAsNew(View child) {
        LayoutParams lp = (LayoutParams)child.getLayoutParams();
        lp.isNew = true;
    }

    /**
     * These three overrides make every child carry this class's LayoutParams, which the casts
     * throughout the layout rely on; a foreign type fails checkLayoutParams and is converted.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
    
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
    
    /**
     * cellX and cellY hold the child's pixel corner, rank holds its insertion index, and the flags
     * mark pending work.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int rank;
        
        boolean needsLayout;
        /**
         * Checked and cleared by onLayout, which then sends the wallpaper drop command.
         */
        boolean dropPending;
        public boolean isNew;
        
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * The fill-parent size is replaced by the child size in onMeasure.
         */
        public LayoutParams(int cellX, int cellY, int cellHSpan) {
            super(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
        }
    };

    /**
     * Advanced from dispatchDraw while edit mode and wobbling are on.
     */
    private WobbleAnimation mWobble = new WobbleAnimation(this, 0, 0, 0, 0);
    /**
     * Runs 200 ms cycles forward and back without end; the posted redraw starts the dispatchDraw
     * frame loop.
     */
    public void startWobble() {
        mWobble.setDuration(200);
        mWobble.setRepeatCount(Animation.INFINITE);
        mWobble.setRepeatMode(Animation.REVERSE);
        mWobble.startNow();
        this.postInvalidate();
    }
    
    public void stopWobble() {
        
    }
    
    /**
     * True when the most recent ACTION_DOWN hit a child.
     */
    public boolean hasTouchTarget(){
        return mTouchHit;
    }

    /**
     * Shrinks the icon to 20% around its centre while fading it to 10% opacity. Fill-after keeps
     * it small and faint after the animation until the animation is cleared.
     */
    public void animateIconShrink(final BubbleTextView icon, final int animationTime) {
        AnimationSet shrinkIconSet = new AnimationSet(false);
        shrinkIconSet.setDuration(animationTime);
        shrinkIconSet.setFillAfter(true);

        ScaleAnimation shrinkIconAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkIconAnimation.setDuration(animationTime);
        shrinkIconAnimation.setFillAfter(true);
        shrinkIconSet.addAnimation(shrinkIconAnimation);

        AlphaAnimation shrinkIconAlphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        shrinkIconAlphaAnimation.setDuration(animationTime);
        shrinkIconAlphaAnimation.setFillAfter(true);
        shrinkIconSet.addAnimation(shrinkIconAlphaAnimation);                                            
        icon.startAnimation(shrinkIconSet);
    }
    
    /**
     * Centre of the dragged view in this layout's coordinates.
     */
    @Override
    public void getDragLocation(View dragObject, int[] loc) {
      loc[0] = dragObject.getLeft() + dragObject.getWidth() / 2;
      loc[1] = dragObject.getTop() + dragObject.getHeight() / 2;
    }

    
    /**
     * Returns the rectangle the dragged view settles into: a slot inside the
     * folded icon under the point while that folder still has room, otherwise
     * the dragged view's own cell.
     */
    @Override
    public Rect getDropTargetRect(DropTarget target, View dragObject, int dragViewX, int dragViewY,
            boolean tentative) {
        // The result is always the shared mTempRect, whether set directly or returned by
        // getCellRect, so the next such call overwrites it.
        Rect dropRect = mTempRect;
        CellLayout cellLayout = (CellLayout) target;
        // The index comes from the target layout, but the view is looked up in this one; anything
        // other than a BubbleTextView in that slot would fail the cast.
        BubbleTextView nearestView = (BubbleTextView) getCellView(cellLayout.pointToNearestCell(
                dragViewX, dragViewY));
        if (nearestView == null || !nearestView.isFolded() || nearestView.isFoldRepealing()) {
            int index = cellLayout.getCellIndex(dragObject);
            // A drag view not listed in the target gets an empty rectangle.
            if (index == -1) {
                dropRect.set(0, 0, 0, 0);
            } else {
                dropRect = cellLayout.getCellRect(index);
            }
        } else {
            Object cInfo = nearestView.getTag();
            // A folded plain icon counts as holding one item.
            int folderSize = 1;
            if(cInfo instanceof FolderInfo){
                FolderInfo fi = (FolderInfo) cInfo;
                folderSize = fi.getItemCount();
            }
            int[] offsets = null;
            if (folderSize >= FolderInfo.MAX_ITEMS) {
                int index = cellLayout.getCellIndex(dragObject);
                if (index == -1) {
                    dropRect.set(0, 0, 0, 0);
                } else {
                    dropRect = cellLayout.getCellRect(index);
                }
            } else {
                // Offsets for the folder size are added to the icon's content bounds, and top also
                // adds the holding layout's top. Right and bottom are left at -1, so only the
                // corner is set. The icon's startFadeIn runs on each call that reaches here.
                offsets = FolderInfo.getOffsets(folderSize);
                Rect cellRect = nearestView.getBoundsRect();
                CellLayout cell = (CellLayout) nearestView.getParent();
                int left = nearestView.getLeft() + cellRect.left - nearestView.getScrollX()
                        + offsets[0];
                int top = nearestView.getTop() + cellRect.top - nearestView.getScrollY()
                        + offsets[1];
                dropRect.set(left, top + cell.getTop(), -1, -1);
                nearestView.startFadeIn(1.0f, 0.2f, null);
            }
        }
        return dropRect;
    }

    /**
     * There are two cases. A pending folder is settled on its own. Otherwise a normal drop either
     * merges the drag view into a folded icon under the point or returns it to its own slot in the
     * target.
     */
    @Override
    public void onDrop(final DropTarget target, final int dragViewX, final int dragViewY,
            final View dragObject, Object dragInfo) {
        if (mPendingFolder != null) {
            final Launcher launcher = ((Workspace) getParent()).getLauncher();
            final LauncherModel model = launcher.getLauncherModel();
            // A folder left with one item and dropped onto this layout is dissolved: the item
            // takes the folder's screen and cell, the emptied folder goes to the icon cache's
            // pending items, and the model moves the item.
            if (this == target && mPendingFolder.getItemCount() == 1) {
                AtomItemInfo si = mPendingFolder.getItem(0);
                si.setScreen(mPendingFolder.getScreen());
                si.setCell(mPendingFolder.getCell());
                mPendingFolder.removeItem(si);
                IconCache.getInstance(null).addPendingItem(mPendingFolder);
                model.moveItemToScreen(launcher,si, si.getScreen());
            }
            // The pending folder is cleared whatever the outcome.
            mPendingFolder = null;
        } else {
            CellLayout cellLayout = (CellLayout) target;
            int dragIndex = cellLayout.getCellIndex(dragObject);
            int index = pointToNearestCell(dragViewX, dragViewY);
            // The drag view must be listed in the target.
            if (dragIndex == -1) {
                throw new RuntimeException("CellLayout does not own the dragView");
            }
            BubbleTextView nearestView = (BubbleTextView)getCellView(index);
            // Merging needs a folded view whose fold is not being repealed, at another slot or in
            // another layout, and never a full folder.
            if (nearestView != null && (dragIndex != index || this != target) && nearestView.isFolded()
                    && !nearestView.isFoldRepealing() && !(nearestView.getTag() instanceof FolderInfo
                    && ((FolderInfo) nearestView.getTag()).isFull())) {
                // An icon folded under the drop is made a folder first.
                if (!(nearestView.getTag() instanceof FolderInfo)) {
                    createFolderFrom((ItemInfo) nearestView.getTag(), nearestView);
                }
                FolderInfo fi = (FolderInfo) nearestView.getTag();
                AtomItemInfo si = (AtomItemInfo) dragObject.getTag();
                fi.addItem(si);
                nearestView.repealFold();
                nearestView.updateFolderBitmap();
                fi.markChanged(true);
                // The dropped view leaves the target's list, and the remaining children close the
                // gap.
                cellLayout.removeChildView(dragObject);
                cellLayout.arrangeAll();
                // The folder and its items (the dropped one now too) are saved.
                ((Workspace) getParent()).getLauncher().placeFolder(fi, nearestView);
            }else{
                int[] cell = new int[2];
                
                // Otherwise the view returns to the slot of its own list index in the target,
                // becomes visible again and resumes shaking in edit mode.
                Rect rect = cellLayout.getCellRect(dragIndex);
                cell[0] = rect.left; cell[1] = rect.top;
                dragObject.setVisibility(View.VISIBLE);
                setChildCell(dragObject, cell[0], cell[1]);
                if (dragObject instanceof BubbleTextView && mInEditMode) {
                    ((BubbleTextView) dragObject).startShake(0);
                }
                LayoutParams lp = (LayoutParams) dragObject.getLayoutParams();
                lp.needsLayout = true;
            }
            
            // Any fold left on the nearest view is repealed.
            if(nearestView != null && nearestView.isFolded()){
                nearestView.repealFold();
            }
        }
    }

    @Override
    public void onDragEnter(DropTarget target, int dragViewX, int dragViewY,
            View dragObject, Object dragInfo) {
    }

    /**
     * Tracks which cell the drag is over and which parts of that icon it has touched, then
     * releases a folded hover view once the point leaves it.
     */
    @Override
    public void onDragOver(DropTarget target, int dragViewX, int dragViewY,
            View dragObject, Object dragInfo) {
        int index = ((CellLayout) target).getCellIndex(dragObject);
        int overIdx = pointToNearestCell(dragViewX, dragViewY);
        if (mLastHoverCell[0] != overIdx) {
            mLastHoverCell[0] = overIdx;
            mLastHoverCell[1] = 0;
        }
        // Zones are checked only over another child, not over the drag view's own slot or the
        // after-last index. They also apply only to non-folder drags within the middle half of the
        // view's height.
        if (index != overIdx && overIdx != this.getCellChildCount()) {
            BubbleTextView nearestView = (BubbleTextView) getCellView(overIdx);
            if (nearestView != null) {
                mHoverRect.set(nearestView.getLeft(), nearestView.getTop(),
                        nearestView.getRight(), nearestView.getBottom());
                // Each edge is a quarter of the view. For a 64x64 view at left 100, x 105 is the
                // left edge, 150 the right edge, and 130 goes to the middle hit test, while y must
                // lie between top + 16 and bottom - 16. Flags OR together, so a left-edge touch
                // followed by a middle hit gives 5.
                int edgeHeight = (mHoverRect.height() >> 2);
                int edgeWidth = (mHoverRect.width() >> 2);
                if (!(dragObject.getTag() instanceof FolderInfo)
                        && dragViewY > (mHoverRect.top + edgeHeight)
                        && dragViewY < (mHoverRect.bottom - edgeHeight)) {
                    // flags: 1 = left edge, 2 = right edge, 4 = middle of the hovered view
                    if (dragViewX > mHoverRect.left 
                            && dragViewX < mHoverRect.left + edgeWidth) {
                            mLastHoverCell[1] = mLastHoverCell[1] | 1;
                    } else if (dragViewX < mHoverRect.right 
                            && dragViewX > mHoverRect.right - edgeWidth) {
                            mLastHoverCell[1] = mLastHoverCell[1] | 2;
                    } else if(HitTestUtil.hitTest(mHoverRect, dragViewX, dragViewY, edgeWidth,
                                    mHoverRect.height() / 2)){
                            mLastHoverCell[1] = mLastHoverCell[1] | 4;
                    }
                }
            }
        }

        if (mHoverView != null) {
            mTempRectF.set(mHoverView.getLeft(), mHoverView.getTop(), 
                    mHoverView.getRight(), mHoverView.getBottom());
            // A folded hover view is released once hitTestFloat no longer places the point inside
            // it.
            if (mHoverView.isFolded() && !HitTestUtil.hitTestFloat(mTempRectF, dragViewX, dragViewY, 
                    mTempRectF.width() / 4.0f, mTempRectF.height() / 2.0f)) {
                releaseHoverView();
            }
        }

    }
    
    /**
     * Does nothing without a hover view; otherwise it repeals the view's fold, forgets the view
     * and resets the drag controller's bitmap and state.
     */
    protected void releaseHoverView() {
        if (mHoverView != null) {
            DragController dragController = DragController.getInstance();
            mHoverView.repealFold();
            mHoverView = null;
            dragController.setDragBitmap(null);
            dragController.setState(101);
        }
    }

    /**
     * Leaving the layout always drops the hover.
     */
    @Override
    public void onDragExit(DropTarget target, int dragViewX, int dragViewY,
            View dragObject, Object dragInfo) {
        releaseHoverView();
    }
    
    /**
     * Refuses every drop, just as acceptDragFrom and acceptDragTo below refuse every drag.
     */
    @Override
    public boolean acceptDrop(DropTarget target, 
            int dragViewX, int dragViewY,
            View dragObject, Object dragInfo,
            int flags) {
        return false;
    }
    
    /**
     * Turns the item under targetView into a folder and places it through the launcher; the parent
     * must be a Workspace, and nothing happens without a launcher. An existing folder is placed as
     * it is unless it is full or locked. A plain item becomes a new open folder with the default
     * title: the folder replaces the view's tag, the view's text and icon are reloaded, and its
     * fold is repealed.
     */
    public void createFolderFrom(ItemInfo si, View targetView) {
        final Launcher launcher = ((Workspace) getParent()).getLauncher();
        if (launcher == null) {
            return;
        }
        if(si instanceof FolderInfo){
            FolderInfo folder = (FolderInfo) si;
            if (folder.getItemCount() >= FolderInfo.MAX_ITEMS || folder.isLocked()) {
                return;
            }
            launcher.placeFolder(folder, targetView);
        }else{
            mPendingFolder = FolderInfo.create(launcher, (AtomItemInfo) si, mDefaultFolderName);
            mPendingFolder.markOpen();
            FolderInfo fi = mPendingFolder;
            BubbleTextView textView = (BubbleTextView) targetView;
            
            // The pending field is set and cleared within this call, so onDrop still sees null
            // afterwards.
            mPendingFolder = null;
            
            textView.setTag(fi);
            textView.setText(fi.getTitle());
            textView.repealFold();
            IconCache.getInstance(null).loadIcon(textView, true);
            launcher.placeFolder(fi, targetView);
        }
    }

    @Override
    public boolean acceptDragFrom(DropTarget target, 
            View dragObject, int dragType) {
        return false;
    }

    @Override
    public boolean acceptDragTo(DropTarget target, 
            View dragObject, int dragType) {
        return false;
    }
    
    /**
     * Returns the view hit by the last ACTION_DOWN only while it is still a direct child of this
     * layout; otherwise it returns null.
     */
    public View getDraggedChild() {
        Object tag = readTouchTag();
        if(tag instanceof  TouchState){
            final TouchState st = (TouchState)tag;
            if(st.view != null && st.view.getParent() == this ){
                return st.view;
            }
        }
        return null;
    }
    
}
