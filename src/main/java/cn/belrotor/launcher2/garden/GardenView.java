/*
 * Hosts a row of horizontally paged GardenCellLayout pages of app items, plus a guard view one
 * page to the left, and reveals them in an animated opening drawn over a screenshot of the
 * desktop. startEnterAnimation rebuilds the pages from the IconCache grouped items, places each
 * item at its saved screen and cell or in the first page with room, persists changed positions
 * through LauncherModel, and builds four random wave-edge bitmaps. dispatchDraw draws nothing
 * while state is STATUS_NORMAL; otherwise stepAnimation advances animOffset each frame and
 * drawGarden splits the screenshot at waterLevel, widening a tiled band in which the children are
 * drawn. exitGarden runs the opening in reverse and posts the completion action when it ends. In
 * edit mode touches are routed to the DragController, and dropped views are slotted through
 * findFreeSlot and placeViewInSlot.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import cn.belrotor.launcher2.AppUtils;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.DesktopLayout;
import cn.belrotor.launcher2.DragController;
import cn.belrotor.launcher2.PageIndicator;
import cn.belrotor.launcher2.GardenCellLayout;
import cn.belrotor.launcher2.ItemComparator;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.LayoutConfig;
import cn.belrotor.launcher2.ScreenLayout;
import cn.belrotor.launcher2.ToolbarLayout;
import cn.belrotor.launcher2.Workspace;
import cn.belrotor.launcher2.cache.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * An overlay container of garden cell layouts, shown over the Workspace
 * with a wave-like surface. The first child is the guard view, placed one
 * screen to the left of the cell layouts.
 */
public class GardenView extends ScrollContainer 
implements GardenListener {

	/**
	 * Receives the delayed long-press check messages queued in dispatchTouchEvent; created in init
	 * as a GardenHandler bound to this view.
	 */
	private Handler handler;

	/**
	 * Supplies cell sizes through fillConfig in applyConfig, so setWorkspace must have run before
	 * startEnterAnimation, which calls applyConfig.
	 */
	private Workspace workspace;

	// Status machine of whole garden
	private static final int STATUS_NORMAL = 0;
	/**
	 * STATUS_SHOW is set by startEnterAnimation and STATUS_HIDE by exitGarden; only
	 * releaseResources sets the state back to STATUS_NORMAL, in which dispatchDraw draws nothing
	 * at all.
	 */
	private static final int STATUS_SHOW = 2;
	private static final int STATUS_HIDE = 1;
	private int state;

	/**
	 * Full height of the garden strip, the indicator plus the cell area; the 280 set in init holds
	 * only until onMeasure recomputes it from cellConfig.
	 */
	private int gardenHeight;

	/**
	 * Full opening height the animation heads for, gardenHeight + waveHeight, fixed on the first
	 * frame of each show or hide.
	 */
	private int animTargetOffset;

	// Rect to hold new position of child element
	private final Rect srcRect = new Rect();
	/**
	 * Reused by drawGarden for every source and destination slice, so drawing allocates no Rect
	 * per frame.
	 */
	private final Rect dstRect = new Rect();

	/**
	 * Edge strips, each as wide as the view and waveHeight tall, rebuilt by buildWaves on every
	 * entry: C and B are filled with the tiled paint in the shape of the wave paths, A and D hold
	 * the screenshot and desktop icons clipped to those shapes.
	 */
	private Bitmap waveBitmapA, waveBitmapB, waveBitmapC, waveBitmapD;

	/**
	 * bitmapPaint draws the screenshot slices and wave strips, with its alpha varied for the
	 * bottom layer; fillPaint tiles tileBitmap and fills the opening band and the wave shapes.
	 */
	private Paint bitmapPaint, fillPaint;

	// Max screen count which holds cell layouts
	private int maxCellLayouts;

	// Child index of the first cell layout (the guard view comes first)
	static int childIndexOffset = 1;

	private final int baseDpi = 160;

	// Height of wave
	private int waveHeight = 40;

	// Max interfere of wave (How many pixs can jump during a line) 
	private int waveAmplitude = 32;

	/**
	 * Vertical center of the garden, where the waves split.
	 */
	private int waterLevel;

	/**
	 * Offset Top that current animation has been process
	 */
	private int animOffset = 256;

	/**
	 * Start point of animation
	 */
	private long animStartTime;

	// 动画持续时间
	private int animDuration = 1000;

	/**
	 * Drives the wave outline in buildWaves, so each entry gets a different edge.
	 */
	private final Random random = new Random();

	// Launcher
	private Launcher launcher;

	/**
	 * Shared by every page: filled from the workspace in applyConfig, passed to each new
	 * GardenCellLayout, and read in onMeasure and drawGarden for the cell size.
	 */
	private final LayoutConfig cellConfig 
	= new LayoutConfig ();

	/**
	 * Chosen per direction: an OvershootInterpolator on entry, so animOffset can briefly pass
	 * animTargetOffset, and a DecelerateInterpolator on exit.
	 */
	private Interpolator animInterpolator;

	/**
	 * True while the guard page is shown; it then stops touch interception and hides the page
	 * indicator.
	 */
	private boolean guardVisible = false;
	/**
	 * Set by hideGuard so drawGarden keeps drawing the guard during its fade although it is
	 * already INVISIBLE; cleared once the guard has no animation.
	 */
	private boolean guardAnimating = false;
	private GardenGuardView guardView;
	private Bitmap tileBitmap;
	/**
	 * Screenshot layers split at waterLevel while opening; releaseResources recycles topBitmap.
	 */
	private Bitmap topBitmap, bottomBitmap;

	private ToolbarLayout toolbarLayout;

	private DragController dragController;

	/**
	 * Posted once when the hide animation ends; set by exitGarden, cleared by releaseResources.
	 */
	private Runnable endAction;

	/**
	 * Top of the garden strip, chosen in onMeasure so the strip is vertically centred in this
	 * view.
	 */
	private int contentTop;

	/**
	 * Kept so pages created later in addCellLayout get the same long-click listener.
	 */
	private View.OnLongClickListener longClickListener;

	private PageIndicator indicator;

	/**
	 * Y where the page indicator is drawn: the middle of the indicator strip below the cell area.
	 */
	private int handleCenterY;

	/**
	 * Number of cell rows, taken from Launcher.cellCountY at construction; the cell area is this
	 * many of the larger cell side tall.
	 */
	private final int cellSpan;

	// Screen density
	private final float density;

	/**
	 * Bound, in density units, for the random x step and y jitter of the wave line in buildWaves.
	 */
	private static final byte DIS_TH = 4;

	/**
	 * Message what of the check that dispatchTouchEvent queues 100 ms after a down in edit mode.
	 */
	static final int HANDLER_LONG_CLK_DETC = 100;

	/**
	 * Item chosen through commitPendingItem; cleared on each entry and by releaseResources.
	 */
	private AtomItemInfo pendingItem;

	int touchSequence;

	/**
	 * Desktop icon layout drawn into the wave strips and into the split view during the animation;
	 * set by enterGarden.
	 */
	private DesktopLayout desktopLayout;

	public GardenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be the Launcher activity, as it is cast to one.
		this.launcher = (Launcher)context;

		this.cellSpan = Launcher.cellCountY;

		density = context.getResources().getDisplayMetrics().density;
		// Wave sizes scale with density: at density 2.0 the wave is 72 px tall and the amplitude
		// 32 px.
		waveHeight = (int) (36.0f * density);
		waveAmplitude = (int) (16.0f * density);

		init(context);
	}

	private void init(Context context) {

		state = STATUS_NORMAL;

		handler = new GardenHandler(this);

		gardenHeight = (80 * 3 + 40);

		// The shader repeats this image in both directions, so a band or wave shape of any size is
		// covered.
		tileBitmap = ((LauncherApplication)context.getApplicationContext()).getIconById(18, null);
		final BitmapShader shader = new BitmapShader(tileBitmap,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		fillPaint = new Paint ();
		fillPaint.setAntiAlias(false);
		fillPaint.setShader(shader);
		fillPaint.setStyle(Paint.Style.FILL);

		bitmapPaint = new Paint();

		// Page limit for addCellLayout; maxCellLayouts + 2 also serves as the out-of-range screen
		// marker in reloadItems and placeItems.
		maxCellLayouts = Launcher.screenCount;
		// The indicator is not a child; drawGarden draws it itself, so it neither animates nor
		// hides on its own.
		indicator = new PageIndicator (getContext());
		indicator.setAnimated(false);
		indicator.setAutoHide(false);

		// Runs while no other child exists, so the guard becomes child 0 and every screen index is
		// its child index minus childIndexOffset.
		createGuardView(context);
	}

	public void setWorkspace(Workspace workspace){
		this.workspace = workspace;
	}

	public void setLauncher(Launcher launcher){
		this.launcher = launcher;
	}

	/** exit editing mode */
	public void exitEditMode(){
		// Only GardenCellLayout children leave edit mode; the guard at child 0 is skipped.
		final int count = getChildCount();
		for (int i = 0; i< count; i ++){
			View child = getChildAt(i);
			if (child instanceof GardenCellLayout)
				((GardenCellLayout)child).leaveEditMode();
		}
	}

// ****************************************************************************
// ****************************************************************************
// *********************************                      *********************** 
// ********************************* The Model of Garden  *********************** 
// *********************************                      *********************** 
// ****************************************************************************
// ****************************************************************************

	/** try to hide editing tip @return true if it was be hided */
	public boolean tryHideEditTip(){
		// Returns false when the current screen is the guard page or has no view.
		if (getScreenView(getCurrentScreen())
				instanceof GardenCellLayout){
			((GardenCellLayout)getScreenView(getCurrentScreen())).hideEditTip();
			return true;
		} else return false;
	}

	/**
	 * Reload items from LauncherModel
	 */
	private void reloadItems() {

		if (launcher == null) return;

		// Every page is dropped and rebuilt from the cache's grouped items each time the garden
		// opens.
		removeCellLayouts();

		// Gather the items from model
		@SuppressWarnings("unchecked")
		final ArrayList<AtomItemInfo> itemsInLauncher = (ArrayList<AtomItemInfo>)
		IconCache.getInstance((LauncherApplication)launcher.getApplication())
		.getGroupedItems().clone();

		// Gather the items from current cell layouts
		ArrayList<AtomItemInfo> itemViewsInWorkspace = collectItems();

		int size;
		if ((size = itemViewsInWorkspace.size()) > 0) {

			// Only keep items which not exists in current layouts
			ArrayList<AtomItemInfo> itemsCloneInLauncher 
			= (ArrayList<AtomItemInfo>)itemsInLauncher.clone();
			itemsInLauncher.removeAll(itemViewsInWorkspace);
			itemViewsInWorkspace.removeAll(itemsCloneInLauncher);

			if (itemViewsInWorkspace.size() > 0) {
				removeItemViews(itemViewsInWorkspace);
			}

		}

		size = itemsInLauncher.size();
		if (size > 0) {
			// Try to adjust any out of range item
			for (AtomItemInfo info : itemsInLauncher) {
				// Negative screens are pushed to maxCellLayouts + 2, which placeItems treats as
				// out of range and sends to placeInFreeCell; the list is only a shallow clone, so
				// this changes the item objects the cache holds.
				if (info.getScreen() < 0) {
					info.setScreen(maxCellLayouts + 2);
				}
			}

			// Placement runs in ItemComparator order, which decides which page and append position
			// each item reaches.
			sortItems(itemsInLauncher);

			// Move items to correct cell layouts
			placeItems(itemsInLauncher);
		}

		// An empty garden still gets its first page; cleanupEmptyCells keeps one.
		ensureTrailingCell();
		// Delete empty CellLayouts
		cleanupEmptyCells();

	}

	private void sortItems(ArrayList<AtomItemInfo> itemsInLauncher) {
		Collections.sort(itemsInLauncher, new ItemComparator(this));
	}

	/**
	 * Remove the items parameter from current cellLayouts
	 * @param itemViewsNeedRemove
	 */
	private void removeItemViews(ArrayList<AtomItemInfo> itemViewsNeedRemove) {
		// Items are matched by identity of the view tag, and only the first matching view is
		// removed per item; its layout is re-arranged right away so the remaining views close the
		// gap.
		int size = itemViewsNeedRemove.size();

		GardenCellLayout cellLayout;
		boolean done;
		for (int i = 0; i< size; i++) {
			ItemInfo itemInfo = itemViewsNeedRemove.get(i);

			done = false;
			for (int k = 0; k< getChildCount(); k++) {
				View view = getChildAt(k);
				if (view instanceof GardenCellLayout) {
					cellLayout = (GardenCellLayout) (view);
					for (int j = 0; j< cellLayout.getChildCount(); j++) {
						view = cellLayout.getChildAt(j);
						if (view.getTag() == itemInfo) {
							cellLayout.removeItemView(view);
							cellLayout.arrangeAll();
							done = true;
							break;
						}
					}
				}
				// done stops the scan of further layouts once a view was removed, since the inner
				// break only leaves the child loop.
				if (done) break;
			}
		}
	}

	/**
	 * Add a new (empty) cell layout and return it to the caller
	 */
	private GardenCellLayout addCellLayout() {

		// Keep it empty while reach limitation.
		if (getScreenCount() >= maxCellLayouts) return null;

		final GardenCellLayout cellLayout = new GardenCellLayout (launcher, cellConfig);
		// addView(View, width, height) appends, so the new page always becomes the last screen; a
		// null return at the limit must be handled by callers.
		addView(cellLayout, 1, 1);

		// Binding long click event to it.
		cellLayout.setOnLongClickListener(longClickListener);

		// The indicator is refreshed with the new page count.
		indicator.setIndicator(getCurrentScreen(), getScreenCount(), 0);

		return cellLayout;
	}

	/**
	 * Save CellLayout #index and item info
	 */
	private void saveItemPosition(ItemInfo itemInfo, GardenCellLayout targetLayout, int targetIndex) {

		// The layout's screen is its child index minus childIndexOffset; the model is written only
		// when screen or cell changed, so unmoved items cost no writes, and a layout that is not a
		// child saves nothing.
		for (int i = 0; i < getChildCount(); i++) {
			final View target = getChildAt(i);
			if (target instanceof GardenCellLayout) {
				if (targetLayout == target) {
					if (!(itemInfo.getScreen() == (i - childIndexOffset)
							&& itemInfo.getCell() == targetIndex)) {
						itemInfo.setScreen(i - childIndexOffset);
						itemInfo.setCell(targetIndex);
						LauncherModel.saveItemPosition(launcher, itemInfo);
					}	
					break;
				}
			}
		}

	}

	private void placeItems(ArrayList<AtomItemInfo> list) {
		GardenCellLayout cellLayout;
		AtomItemInfo itemInfo;
		View itemView;
		// size() is read on each pass because items can be moved to the end of the list during the
		// loop.
		for (int i = 0; i< list.size(); i++) {
			itemInfo = list.get(i);
			if (itemInfo.getScreen() < maxCellLayouts + 2) {
				// A missing page is appended by addCellLayout, so the item may land on an earlier
				// screen than stored, and saveItemPosition then records the real one; a null at
				// the page limit ends placement of all remaining items.
				cellLayout = (GardenCellLayout) getChildAt(itemInfo.getScreen() + childIndexOffset);

				if (cellLayout == null) {
					cellLayout = addCellLayout();
				}
				if (cellLayout == null) return;

				itemView = launcher.inflateAppView(
						mobi.espier.launcher6.R.layout.application, 
						cellLayout, itemInfo);
				// Views whose params are not CellLayout.LayoutParams are wrapped, since the cast
				// below and commitFlaggedItems both need that type.
				if (itemView.getLayoutParams() != null
						&& !(itemView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
					// Wrap foreign layout params
					itemView.setLayoutParams(new CellLayout.LayoutParams(
							itemView.getLayoutParams()));
				}
				CellLayout.LayoutParams lp;
				lp = (CellLayout.LayoutParams) itemView.getLayoutParams();
				if (lp == null) {
					lp = new CellLayout.LayoutParams (itemInfo.getCell(), 0, 0);
				} else lp.rank = itemInfo.getCell();

				int cellIndex = itemInfo.getCell();
				if (cellIndex >= 0
						&& (cellIndex < 0
						|| cellIndex >= cellLayout.getChildCount())) {

					// The view is inserted at its saved cell index and the resulting position
					// persisted.
					cellLayout.addViewAt(itemView, cellIndex, true);
					saveItemPosition(itemInfo, cellLayout, cellIndex);
				} else {
					// Move to the end of the list, to be placed into a free cell
					itemInfo.setScreen(maxCellLayouts + 2);
					if (list.remove(itemInfo)) {
						i--;
					}
					list.add(itemInfo);
				}

			} else {
				// Out of range, put into the first free cell
				placeInFreeCell(itemInfo);
			}
		}
	}

	private void placeInFreeCell(ItemInfo itemInfo) {
		GardenCellLayout freeLayout = null;
		int freeIndex = 0;
		// A column setting other than 4 overwrites the shared static GardenCellLayout.columnCount
		// before capacity is computed.
		if (ScreenLayout.iconColumnSetting != 4) {
			GardenCellLayout.columnCount = ScreenLayout.iconColumnSetting;
		}
		int i;
		for (i = 0; i< getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof GardenCellLayout) {
				GardenCellLayout layout = (GardenCellLayout) child;
				freeLayout = layout;
				int layoutCnt = layout.getChildCount();
				// Capacity is columns times rows: with 4 and 4 it is 16, so a page holding 15
				// views takes the item at index 15.
				int cap = GardenCellLayout.columnCount * Launcher.cellCountY;
				// Got your Lucky Cell Layout
				if (layoutCnt < cap) {
					freeIndex= layoutCnt;
					break;
				}
			}
		}
		// Reaching the loop end means no page had room; addCellLayout then replaces freeLayout,
		// with null at the page limit so the item is not placed.
		if (i >= getChildCount()) {
			// No Luck. Try Charging for a new layout.
			freeLayout = addCellLayout();
			freeIndex = 0;
		}
		if (freeLayout != null) {
			View itemView = launcher.inflateAppView(
					mobi.espier.launcher6.R.layout.application, 
					freeLayout, (AtomItemInfo) itemInfo);
			if (itemView.getLayoutParams() != null
					&& !(itemView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
				itemView.setLayoutParams(new CellLayout.LayoutParams(
						itemView.getLayoutParams()));
			}
			CellLayout.LayoutParams lp;
			lp = (CellLayout.LayoutParams) itemView.getLayoutParams();
			if (lp == null) {
				lp = new CellLayout.LayoutParams (freeIndex, 0, 0);
			} else lp.rank = freeIndex;
			
			// The item is appended after the existing views and its position persisted.
			freeLayout.addViewAt(itemView, freeIndex, true);
			saveItemPosition(itemInfo, freeLayout, freeIndex);
		}
	}

	/**
	 * Collects all item views in CellLayouts.
	 */
	private ArrayList<AtomItemInfo> collectItems() {

		final ArrayList<AtomItemInfo> list = new ArrayList<AtomItemInfo> ();

		// Each child view is invalidated while scanned; only AtomItemInfo tags are collected, in
		// page then child order.
		for (int i = 0; i < getChildCount(); i++) {
			final View v = getChildAt(i);
			if (v instanceof GardenCellLayout) {
				final GardenCellLayout layout = (GardenCellLayout) v;
				for (int j = 0; j < layout.getChildCount(); j++) {
					final View view = layout.getChildAt(j);
					view.invalidate();
					final Object tag = view.getTag();
					if (tag instanceof AtomItemInfo) {
						list.add((AtomItemInfo) view.getTag());
					}
				}
			}
		}
		return list;
	}

	/**
	 * Try to change layout of this garden
	 * @param config layout config
	 */
	private void applyConfig(LayoutConfig config) {
		// Workspace
		workspace.fillConfig(cellConfig);

		// The workspace first fills the shared cellConfig; each page then gets config, which
		// startEnterAnimation passes as cellConfig itself.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof GardenCellLayout) {
				((GardenCellLayout)v).setConfig(config);
			}
		}
	}

	/**
	 * Create and setup guard layout
	 */
	private void createGuardView(Context context) {
		guardView = new GardenGuardView (context);
		addView(guardView);
		// This view is handed to the guard as its GardenListener, through which hideGuard can be
		// reached.
		guardView.setLister(this);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);

		final int widthMode = View.MeasureSpec.getMode(wSpec);

		if (widthMode != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		final int heightMode = View.MeasureSpec.getMode(hSpec);
		final int heightSize = View.MeasureSpec.getSize(hSpec);

		if (heightMode != View.MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		// Cells count as squares of the larger side. Example: cellWidth 80, cellHeight 90, 4 rows
		// and leftPadding 10 give 90 * 4 + 20 = 380 px of cell area.
		int cellSize = cellConfig.cellWidth > cellConfig.cellHeight ? cellConfig.cellWidth : cellConfig.cellHeight;

		cellSize *= cellSpan;
		int basePadding = cellConfig.leftPadding * 2;

		cellSize += basePadding;

		// The indicator strip is added below the cell area, and contentTop centres the whole strip
		// in the given height.
		gardenHeight = indicator.getIntrinsicHeight() + cellSize;

		contentTop = (heightSize - gardenHeight) / 2;

		handleCenterY = contentTop + cellSize + indicator.getIntrinsicHeight() / 2;

		final int count = getChildCount();

		int childSpec;
		childSpec = MeasureSpec.makeMeasureSpec(gardenHeight, heightMode);
		// The guard spans the full garden height including the indicator strip, while the pages
		// get only the cell area.
		guardView.measure(wSpec, childSpec);

		childSpec = 
			MeasureSpec.makeMeasureSpec(cellSize, heightMode);

		// Starting at 1 skips the guard, which is always child 0.
		for (int i = 1; i < count; i++) {	// Except guardView
			final View child = getChildAt(i);
			child.measure(
					wSpec,
					childSpec 
					);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The guard view sits one screen to the left.
		int childTop = contentTop;
		// Children sit side by side, a measured width apart, starting one width left of the
		// origin: the guard covers -width to 0 and screen n starts at n * width.
		int childLeft = - getMeasuredWidth();

		final int count =  getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(
					childLeft,  //l
					childTop,   //t
					childLeft + childWidth, 
					childTop + child.getMeasuredHeight()
					);
			childLeft += childWidth;
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas){
		// animStartTime is -1 once an animation has finished and 0 while its start is pending.
		if (state != STATUS_NORMAL) {
			if (animStartTime != -1) {
				stepAnimation();
			}
			drawGarden(canvas);
		}
	}

	private void stepAnimation(){
		// The first frame after startEnterAnimation or exitGarden fixes the target and the start
		// time.
		if (animStartTime == 0) {
			animTargetOffset = gardenHeight + waveHeight;
			animStartTime =  getDrawingTime(); 

			// 优化动画显示 
			if (state == STATUS_HIDE && animOffset < animTargetOffset) {
				// On hide the start is back-dated by the share of the target the opening is short
				// of. Example: duration 500, target 400 and animOffset 300 move the start 500 *
				// 100 / 400 = 125 ms earlier.
				animStartTime -= (animDuration * (animTargetOffset - animOffset) 
						/ animTargetOffset);
			}
		}

		final float elapsed = getDrawingTime() - animStartTime;
		final float normalizedTime = elapsed / animDuration;

		// invalidate requests the next frame while time remains; the last frame clamps to the
		// target and marks the end with -1.
		if (normalizedTime < 1.0f) {
			animOffset = (int)(animTargetOffset *
					animInterpolator.getInterpolation(normalizedTime));
			invalidate();
		} else {
			animOffset = animTargetOffset;
			animStartTime = -1;
		}

		// Hiding mirrors the value so the opening shrinks from the target to zero, and the end
		// action is posted instead of run inside drawing.
		if (state == STATUS_HIDE) {
			animOffset = animTargetOffset - animOffset;
			if (animStartTime == -1) {
				post(endAction);
			}
		}
	}

	public int getState () {
		return state;
	}

	/**
	 * Generate wave like bitmaps 
	 */
	private void buildWaves () {
		final int width = getMeasuredWidth();

		// Wave heights stay in a band centred in the strip. Example at density 2: waveHeight 72
		// and amplitude 32 give minHeight 20 and start and end heights from 20 to 51.
		final int minHeight = (waveHeight - waveAmplitude) / 2;
		int startHeight = random.nextInt(waveAmplitude) + minHeight;
		final int endHeight = random.nextInt(waveAmplitude) + minHeight;


		// Randomly create wave line
		final Path path = new Path();
		path.reset();
		path.moveTo(0, startHeight);

		// x advances by 1 plus 0 to 3 density units per point, and y changes by -3 to +4 density
		// units.
		for (int i = 1; i < width; i = (int) (i + (random.nextInt(DIS_TH) * density + 1.0f))) {
			startHeight = (int) (startHeight + (DIS_TH - random.nextInt(DIS_TH * 2)) * density);
			// Heights leaving the band are pulled back inside it by a small random step.
			if (startHeight < minHeight) {
				startHeight = (int) (minHeight + random.nextInt(5) * density);
			} else if (startHeight > waveAmplitude + minHeight) {
				startHeight = waveAmplitude + minHeight - random.nextInt(5);
			}
			path.lineTo(i, startHeight);
		}
		path.lineTo(width, endHeight);

		// Garden within
		waveBitmapA = Bitmap.createBitmap(width,
				waveHeight, 
				Bitmap.Config.ARGB_8888);
		// Shadows of current wave
		waveBitmapB = Bitmap.createBitmap(width, 
				waveHeight, 
				Bitmap.Config.ARGB_8888);
		// Far seem line
		waveBitmapC = Bitmap.createBitmap(width, 
				waveHeight,
				Bitmap.Config.ARGB_8888);
		// Interference to layers
		waveBitmapD = Bitmap.createBitmap(width,
				waveHeight,
				Bitmap.Config.ARGB_8888);

		final Canvas bitmapCanvas = new Canvas ();

		final Paint paint = fillPaint;

		// Scribble garden within frame 
		paint.setStrokeWidth(1);


		// Close circle path
		path.lineTo(width, -80);
		// Closing the outline above the strip at y -80 turns it into the area above the wave line;
		// C is filled with the tiled paint in that shape.
		path.lineTo(0, -80);
		path.close();

		bitmapCanvas.setBitmap(waveBitmapC);
		bitmapCanvas.drawPath(path, paint);

		// Draw background layer
		bitmapCanvas.setBitmap(waveBitmapA);
		bitmapCanvas.clipPath(path, Region.Op.REPLACE);
		// A gets the screenshot layers clipped to the same area, shifted by waveHeight / 2 -
		// waterLevel so the screenshot row at waterLevel falls in the middle of the strip.
		if (topBitmap != null) bitmapCanvas.drawBitmap(topBitmap, 0, - waterLevel + waveHeight/2, null);
		if (bottomBitmap != null) bitmapCanvas.drawBitmap(bottomBitmap, 0, - waterLevel + waveHeight/2, null);
		if (desktopLayout != null) {
			// The icons get the same shift, undone right after so the canvas matrix returns to the
			// strip origin.
			bitmapCanvas.translate(0, - waterLevel + waveHeight/2);
			desktopLayout.drawIcons(bitmapCanvas, 0);
			bitmapCanvas.translate(0, waterLevel-waveHeight/2);
		}
		bitmapCanvas.clipRect(0, 0, width, waterLevel + waveHeight, Region.Op.REPLACE);

		// Generate mask path
		path.rLineTo(0, - 80);
		path.rLineTo(width, - 80);
		path.rLineTo(width, endHeight);
		path.lineTo(width, waveHeight + 10);
		path.lineTo(0, waveHeight + 10);
		path.close();

		bitmapCanvas.setBitmap(waveBitmapB);
		bitmapCanvas.drawPath(path, paint);

		// Draw shadow bitmap with mask
		paint.setMaskFilter(null);
		bitmapCanvas.setBitmap(waveBitmapD);
		bitmapCanvas.clipPath(path, Region.Op.REPLACE);
		if (topBitmap != null) bitmapCanvas.drawBitmap(topBitmap, 0, - waterLevel + waveHeight/2, null);
		if (bottomBitmap != null) bitmapCanvas.drawBitmap(bottomBitmap, 0, - waterLevel + waveHeight/2, null);
		if (desktopLayout != null) {
			bitmapCanvas.translate(0, - waterLevel + waveHeight/2);
			desktopLayout.drawIcons(bitmapCanvas, 0);
			bitmapCanvas.translate(0, waterLevel-waveHeight/2);
		}
	}

	private void drawGarden(Canvas canvas){
		if (state != STATUS_NORMAL) {

			final int width = getMeasuredWidth();
			final int height = getMeasuredHeight();
			final int halfWaveHeight = waveHeight / 2;
			// animOffset is the current opening height; the opening is centred on waterLevel,
			// spanning animTop to animBottom.
			final int halfAnimOffset = animOffset / 2;
			final int waterLevel = this.waterLevel;

			final int animTop = waterLevel - halfAnimOffset;
			final int animBottom = animTop + animOffset;

			final Paint paint = this.bitmapPaint;

			// Shifting by scrollX keeps the screenshot and icons fixed on screen while the pages
			// scroll; the shift is undone before the children are dispatched.
			canvas.translate(getScrollX(), 0);

			final Rect src = this.srcRect;
			final Rect dst = this.dstRect;
			if (topBitmap != null && !topBitmap.isRecycled()) {

				final Bitmap bitmap = topBitmap;

				// The screenshot is split at waterLevel, the lower part moving down by
				// halfAnimOffset and the upper part up by it. Example: waterLevel 400,
				// halfWaveHeight 36, animOffset 200: rows from 364 are drawn from 464, and rows
				// 100 to 436 land at 0 to 336.
				src.set(0, waterLevel - halfWaveHeight, width, height - halfAnimOffset);
				dst.set(0, waterLevel - halfWaveHeight + halfAnimOffset, width, height);
				canvas.drawBitmap(bitmap, src, dst, paint);

				src.set(0, halfAnimOffset, width, waterLevel + halfWaveHeight);
				dst.set(0, 0, width, waterLevel + halfWaveHeight - halfAnimOffset);
				canvas.drawBitmap(bitmap, src, dst, paint);
			}

			if (bottomBitmap != null) {	
				if (animOffset <= waveHeight) {
					paint.setAlpha(255);
				} else {
					if (animOffset < gardenHeight) {
						// Bottom layer alpha falls linearly from 255, once the opening passes
						// waveHeight, to 95 when it reaches gardenHeight, and stays 95 beyond
						// that.
						paint.setAlpha(255 - (animOffset - waveHeight) * 160 / (gardenHeight - waveHeight));
					} else {
						paint.setAlpha(95);
					}
				}

				final Bitmap bitmap = bottomBitmap;

				src.set(0, waterLevel - halfWaveHeight, width, height - halfAnimOffset);
				dst.set(0, waterLevel - halfWaveHeight + halfAnimOffset, width, height);
				canvas.drawBitmap(bitmap, src, dst, paint);

				src.set(0, halfAnimOffset, width, waterLevel + halfWaveHeight);
				dst.set(0, 0, width, waterLevel + halfWaveHeight - halfAnimOffset);
				canvas.drawBitmap(bitmap, src, dst, paint);
				// The paint is shared with later wave drawing, so its alpha is restored.
				paint.setAlpha(255);
			}

			if (desktopLayout != null || toolbarLayout != null) {
				final int cellLayoutHeight = cellConfig.cellWidth > cellConfig.cellHeight 
				? cellConfig.cellWidth : cellConfig.cellHeight;

				int alpha = 255;
				// Icons fade in with the opening: alpha is animOffset * 255 / gardenHeight, e.g.
				// 127 at half the garden height.
				if (animOffset < gardenHeight)
					alpha = animOffset * 255 / gardenHeight;
				else alpha = 255;

				// While the opening is smaller than one cell, the upper icon pass is clipped above
				// the split and the lower pass below it; save and restore both depend on the same
				// test, so the two checks must stay in step.
				if (animOffset < cellLayoutHeight){ // clip 
					canvas.save();
					canvas.clipRect(0, 0, width, waterLevel + halfWaveHeight - halfAnimOffset);
				}

				if (desktopLayout != null) {
					canvas.translate(0, - halfAnimOffset);
					desktopLayout.drawIconsFiltered(canvas, waterLevel, false, alpha);
					canvas.translate(0, halfAnimOffset);
				}
				if (animOffset < cellLayoutHeight){ // clip
					canvas.clipRect(0, waterLevel - halfWaveHeight + halfAnimOffset, 
							width, height, Region.Op.REPLACE);
				}

				// New cellLayout container will finally show here
				canvas.translate(0, halfAnimOffset);
				if (desktopLayout != null) {
					desktopLayout.drawIconsFiltered(canvas, waterLevel - cellLayoutHeight, true, alpha);
				}
				if (toolbarLayout != null) {
					canvas.translate(0, toolbarLayout.getTop());
					toolbarLayout.drawIcons(canvas, alpha);
					canvas.translate(0, - toolbarLayout.getTop());
				}

				canvas.translate(0, - halfAnimOffset);
				if (animOffset < cellLayoutHeight) canvas.restore();
			}

			final int scrollX = getScrollX();
			final int top, bottom;
			// The band stays waveHeight tall until the opening passes that, then spans animOffset
			// - waveHeight. Example: waterLevel 400, animOffset 200 and waveHeight 72 give top 336
			// and bottom 464.
			if (animOffset < waveHeight) {
				bottom = waterLevel + halfWaveHeight;
				top = waterLevel - halfWaveHeight;
			} else {
				bottom = animBottom - halfWaveHeight;
				top = animTop + halfWaveHeight;
			}
		
			// On API 14+, while showing and still closed, draw the children with an empty clip
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					&& state == STATUS_SHOW
					&& bottom - top == waveHeight) {
				// bottom - top equals waveHeight only before the opening has grown past the wave;
				// the zero-height clip at bMiddle makes super.dispatchDraw draw nothing visible.
				int bMiddle = (top + bottom) / 2;
				canvas.translate(-scrollX, 0);
				canvas.save();
				canvas.clipRect(scrollX, bMiddle, scrollX + width, bMiddle);
				super.dispatchDraw(canvas);	
				canvas.restore();
			} else {
				canvas.translate(0, top);
				// The band is filled with the tiled fillPaint before the children are drawn over
				// it.
				canvas.drawRect(0, 0, width, bottom - top, fillPaint);
				fillPaint.setAlpha(255);
				canvas.translate(0, -top);
				// Undoing the scrollX shift returns to content coordinates, where the pages sit at
				// their scrolled positions, so the clip is given there too.
				canvas.translate(-scrollX, 0);
				canvas.save();
				canvas.clipRect(scrollX, top, scrollX + width, bottom);
				super.dispatchDraw(canvas);

				if (this.guardAnimating) {
					if (guardView.getAnimation() != null) {
						// The fading guard is drawn explicitly while its animation exists; once it
						// has none the flag is cleared.
						drawChild(canvas, guardView, getDrawingTime());
					} else {
						this.guardAnimating= false;
					}
				}
				if (!this.guardVisible) {
					indicator.draw(canvas, handleCenterY, scrollX, width);
				}

				canvas.restore();

				// Draw wave-like lines
				final int topTemp = animTop - halfWaveHeight;
				// B sits on the upper edge and C on the lower, each offset by half the strip; A
				// and D add the screenshot layer only while the opening is under waveHeight.
				final int btmTemp = animBottom - halfWaveHeight;

				if (waveBitmapB != null) canvas.drawBitmap(waveBitmapB, scrollX, topTemp, paint);
				if (waveBitmapC != null) canvas.drawBitmap(waveBitmapC, scrollX, btmTemp, paint);
				if (animOffset < waveHeight
						&& waveBitmapC != null && waveBitmapB != null) {
					// Complex area
					canvas.drawBitmap(waveBitmapD, scrollX, btmTemp, paint);
					canvas.drawBitmap(waveBitmapA, scrollX, topTemp, paint);
				}
			}
		}
	}

	/**
	 * Free all of resources the Garden holds
	 */
	public void releaseResources () {
		// Wave bitmaps are recycled but their fields keep the references; buildWaves assigns new
		// ones on the next entry.
		if (waveBitmapA != null && !waveBitmapA.isRecycled()) {
			waveBitmapA.recycle();
		}
		if (waveBitmapB != null && !waveBitmapB.isRecycled()) {
			waveBitmapB.recycle();
		}
		if (waveBitmapC != null && !waveBitmapC.isRecycled()) {
			waveBitmapC.recycle();
		}
		if (waveBitmapD != null && !waveBitmapD.isRecycled()) {
			waveBitmapD.recycle();
		}
		// topBitmap is recycled and dropped; bottomBitmap is left as it is.
		if (topBitmap != null && !topBitmap.isRecycled()) {
			topBitmap.recycle();
			topBitmap = null;
		}

		endAction = null;

		// With STATUS_NORMAL dispatchDraw stops drawing; the pages are removed while the guard
		// stays as child 0.
		state = STATUS_NORMAL;
		pendingItem = null;

		removeCellLayouts();
	}

	/**
	 * Free all cell layout views 
	 */
	public void removeCellLayouts() {
		int last = getChildCount();
		View child;
		// Walking from the last child down keeps lower indices valid during removal; the guard is
		// not a GardenCellLayout and stays.
		while (last-- > 0) {
			child = getChildAt(last);
			if (child instanceof GardenCellLayout) {
				removeView(child);
			}
		}
	}

	/**
	 * Starts the animation that shows the garden.
	 */
	public void enterGarden (Bitmap bmp, DesktopLayout layout, ToolbarLayout toolbar) {
		// Only a top layer is passed, so the bottom layer is null for this entry.
		pendingItem = null;
		desktopLayout = layout;
		toolbarLayout = toolbar;
		startEnterAnimation (bmp, null);
	}
	
	public void startEnterAnimation (Bitmap top, Bitmap bottom) {
		state = STATUS_SHOW;
		animDuration = 1000;

		// Config is applied before reloadItems so new pages are created with the workspace's cell
		// sizes.
		applyConfig(cellConfig);

		reloadItems();

		animInterpolator = new OvershootInterpolator (3.0f);
		topBitmap = top;
		bottomBitmap = bottom;

		// waterLevel uses contentTop and gardenHeight from the last measure pass, and buildWaves
		// uses the measured width, so the view must have been measured before entry.
		waterLevel = contentTop + gardenHeight / 2;
		buildWaves();

		// 0 tells stepAnimation to fix the start time on the next drawn frame.
		animStartTime = 0;
		// When refreshLockView returns true, the garden opens on screen -1, the guard; otherwise a
		// previous page is kept only if above 0 and still present, else screen 0 is shown.
		if (!guardView.refreshLockView()) {
			guardVisible = false;
			setMinScreen(0);
			// The page of the last visit is kept only while it still exists.
			if (getCurrentScreen() <= 0 || getCurrentScreen() >= getScreenCount())
				setCurrentScreen(0);
		} else {
			guardVisible = true;
			setMinScreen(-1);
			setCurrentScreen(-1);
		}

		guardView.setFocusableInTouchMode( true);
		guardView.setVisibility(guardVisible ? View.VISIBLE : View.INVISIBLE);

		final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(animDuration);
		// getScreenView(-1) is the guard, so the fade applies to whichever page opens.
		getScreenView(getCurrentScreen()).startAnimation(alpha);

		// The layout pass places the guard and the rebuilt pages.
		requestLayout();
	}

	/** 
	 * Hide the Garden, NOT destroy references inside 
	 */
	public void exitGarden(Runnable onCompleted) {
		// Only a shown garden can be hidden; a repeated call while hiding is ignored.
		if (state != STATUS_SHOW) return;

		animDuration = 500;

		endAction = onCompleted;
		state = STATUS_HIDE;
		animStartTime = 0;
		// Edit mode ends and flagged views persist their positions before the closing animation
		// starts.
		Launcher.setEditMode(false);
		exitEditMode();

		commitFlaggedItems();

		animInterpolator = new DecelerateInterpolator (2.0f);

		guardView.setFocusableInTouchMode( false);

		final AlphaAnimation alpha = new AlphaAnimation (1.0f, 0.0f);
		alpha.setDuration(animDuration);
		alpha.setAnimationListener(new AnimationEndListener (this));

		// The current page may be missing, so the fade starts only on a non-null view.
		final View current = getScreenView(getCurrentScreen());
		if (current != null) {
			current.startAnimation(alpha);
		}
		invalidate();
	}

	public AtomItemInfo getPendingItem () {
		return pendingItem;
	}

	public void commitPendingItem (AtomItemInfo item) {
		// A non-null item is selected in the cache and kept as pendingItem; with null the garden
		// just closes.
		if (item != null) {
			IconCache.getInstance(null).selectItem(item);
			pendingItem = item;
		} 
		launcher.hideGarden();
	}

	@Override
	protected void onTap(int x, int y) {
		// Taps outside the garden close it
		if (y < contentTop || y > contentTop + gardenHeight) {
			// Example: contentTop 100 and gardenHeight 400 close on taps above y 100 or below y
			// 500.
			commitPendingItem(null);
		}
	}

// ****************************************************************************
// ****************************************************************************
// ********************************                     *********************** 
// ******************************** The Shell of glass *********************** 
// ********************************                     *********************** 
// ****************************************************************************
// ****************************************************************************
	
	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		// The listener is kept for later pages and set on every current child, the guard included;
		// this view itself gets none, as super is not called.
		longClickListener = listener;
		int count = getChildCount();
		for (int i = 0; i< count; i++) {
			getChildAt(i).setOnLongClickListener(listener);
		}
	}
	
	// The guard view while the current screen is negative, else the current cell layout
	public View getCurrentDropLayout () {
		int index = getCurrentScreen();
		if (index < 0) return guardView;
		else return getScreenView(index);
	}
	
	@Override
	public View getScreenView(int index) {
		// Screen -1 maps to the guard at child 0 and screen n to child n + 1.
		return getChildAt(index + childIndexOffset);
	}

	@Override
	public int indexOfScreen(View cellLayout) {
		final int index = indexOfChild(cellLayout);
		// -1000 marks a view that is not a child; the guard yields -1.
		return index >= 0 ? index - childIndexOffset : -1000;
	}

	@Override
	public int getScreenCount() {
		// The guard is not counted as a screen.
		return getChildCount() - childIndexOffset;
	}

	@Override
	public int getMaxScreens() {
		return maxCellLayouts;
	}

	/* ==============================================
	 * CONTAINER HANDLE INJECTION
	 */

	@Override
	protected void onCurrentScreenChanged(int currentScreen) {
		// The indicator follows page changes only while the garden is shown or hiding.
		if (state != STATUS_NORMAL) {
			indicator
			.setIndicator(currentScreen, getScreenCount(), 0);
		}
	}

	@Override
	public void hideGuard() {
		if (guardVisible) {
			// The guard fades over 500 ms while set INVISIBLE at once; guardAnimating keeps
			// drawGarden drawing it, and the minimum screen rises to 0 before snapping there.
			guardVisible = false;
			final AlphaAnimation alpha = new AlphaAnimation (1.0f, 0.0f);
			alpha.setDuration(500);
			guardView.startAnimation(alpha);
			guardAnimating = true;
			setMinScreen(0);
			guardView.setVisibility(View.INVISIBLE);
			snapToScreen(0, 500, true);
		}
	}

	public boolean dispatchEventToCell(MotionEvent ev, boolean isDown) {
		View dropLayout = getCurrentDropLayout();
		CellLayout cellLayout = null;
		if (dropLayout instanceof CellLayout) {
			cellLayout = (CellLayout) dropLayout;
		}
		if (cellLayout != null) {

			// Only cell-layout pages receive the drag touch, offset by the page's left and this
			// view's top; true is returned in every case.
			dragController.handleTouch(cellLayout, ev, dropLayout.getLeft(), getTop(), isDown);
		}
		return true;
	}

	/**
	 * In edit mode, routes touches to the drag controller while dragging
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {

		if (Launcher.isEditMode()) {
			int action = evt.getAction();
			// Every non-move event bumps touchSequence, and a down bumps it twice.
			if (action != MotionEvent.ACTION_MOVE) {
				touchSequence++;
			}
			if (action == MotionEvent.ACTION_DOWN) {

				touchSequence++;
				// The message carries the counter as arg1. Example: a down takes it from 4 to 6
				// and queues 6; an up 50 ms later makes it 7, so arg1 no longer matches when the
				// message arrives.
				Message msg = Message.obtain(handler, HANDLER_LONG_CLK_DETC,
						touchSequence, 0);
				handler.sendMessageDelayed(msg, 100);

			} else if (dragController.active) {

				// Is dragging and move or up the touch point
				if (action == MotionEvent.ACTION_UP) {
					// On up the drag view is cleared before the event is forwarded.
					DragController.getInstance().setDragView(null);
				}
				dispatchEventToCell(evt, true);
				// The event is consumed while a drag stays active and on its up; otherwise normal
				// dispatch still runs.
				if (dragController.active
						|| evt.getAction() == MotionEvent.ACTION_UP) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(evt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Every event reaching here, moves included, bumps the counter.
		touchSequence++;
		return super.onTouchEvent(evt);
	}


	@Override
	protected void onScreenChanging(int oldScreen, int newScreen) {
		super.onScreenChanging(oldScreen, newScreen);
		View child;
		for (int i = 0; i<= getChildCount(); i++) {
			child = getChildAt(i);
			if (child instanceof GardenCellLayout) {
				// Edit tips are hidden in edit mode and reset otherwise, on every page during a
				// page change.
				if (Launcher.isEditMode())
					((GardenCellLayout)child).hideEditTip();
				else
					((GardenCellLayout)child).resetEditTip();
			}
		}
	}

	/**
	 * Intercept the whole touch-event
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the guard page shows, touches go straight to children and never start paging here.
		if (guardVisible) return false;
		else return super.onInterceptTouchEvent(ev);
	}

	/*
	 * =============================
	 * DRAG/DROP
	 * 
	 */

	public boolean startDragFromCell(View view) {
		// Drags start only in touch mode from a view inside a CellLayout; the view is marked new
		// in its container and the drag carries its cell position and tag. false is returned
		// either way.
		if (view.isInTouchMode() && 
				view.getParent() instanceof CellLayout) {

			CellLayout container = (CellLayout) view.getParent();

			View dropLayout = getCurrentDropLayout();
			CellLayout cellLayout = null;
			if (dropLayout instanceof CellLayout) {
				cellLayout = (CellLayout) dropLayout;
				((GardenCellLayout) cellLayout).hideEditTip();
			}
			container.markChildAsNew(view);

			int [] pos = container.getChildCell(view);
			dragController.startDrag(
					view, 
					container,
					pos[0], pos[1],
					view.getTag(),
					DragController.FLAG_DEFAULT
					);

			invalidate();
		}
		return false;
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}
	
	private final int[] tempSlot = new int[2];

	/**
	 * Find first cell layout which has empty space
	 * @param fromScreen
	 * @return screen and cell index; screen is -1000 if got nothing
	 */
	public int[] findFreeSlot(int fromScreen) {
		final int count = getScreenCount();
		// tempSlot is one shared array: each call overwrites the previous result, and callers get
		// that same array.
		tempSlot[0] = -1000;
		for (; fromScreen < count; fromScreen++) {
			View screenView = getScreenView(fromScreen);
			if (screenView instanceof CellLayout) {
				final CellLayout cellLayout = (CellLayout) screenView;
				if (! cellLayout.isFull()){
					tempSlot[0] = fromScreen;
					// The free cell is the page's current cell child count, the next append
					// position.
					tempSlot[1] = cellLayout.getCellChildCount();
					return tempSlot;
				}
			}
		}
		return tempSlot;
	}

	/**
	 * Find a free slot, creating a new cell layout if there is none
	 * @param fromScreen
	 * @return screen and cell index; screen is -1000 if got nothing
	 */
	public int[] findOrCreateSlot(int fromScreen) {
		final int[] pos = findFreeSlot(fromScreen);
		if (pos[0] == -1000) {
			final int oldCount = getScreenCount();
			addCellLayout();
			final int newCount = getScreenCount();
			// At the page limit the count is unchanged and pos stays -1000; otherwise the new last
			// page and its first cell are returned.
			if (oldCount < newCount) {
				pos[0] = oldCount;
				pos[1] = 0;
			}
		}
		return pos;
	}

	@Override
	public void removeScreen(int index) {
		super.removeScreen(index);
	}

	/**
	 * Remove empty cell layout from end to begin. 
	 */
	public void cleanupEmptyCells() {
		int screen = getScreenCount();
		int total = screen;
		View screenView;
		// Pages are checked from last to first so removals don't shift pages not yet checked;
		// total keeps one page even when all are empty, and the final snap with duration 0
		// realigns the scroll.
		while (screen-- > 0) {
			screenView = getScreenView(screen);
			if (screenView instanceof CellLayout) {
				final int count = ((CellLayout)screenView).getCellChildCount();
				if (count == 0 && total > 1) {
					removeScreen(screen);
					total--;
				}
			}
		}
		snapToScreen(getCurrentScreen(), 0, false);
	}

	/**
	 * Try to place specific view into target slot
	 * @param viewForDelivery view needs to be delivery
	 * @param targetSlot the slot layout, not the child of layout
	 * @return the target slot passed in
	 */
	public int placeViewInSlot(View viewForDelivery, int targetSlot) {
		final int[] slotPos = findOrCreateSlot(targetSlot);
		if (slotPos[0] == -1000) {
			throw new IllegalStateException("no slot shelter the view");
		} 
		View screenView;
		CellLayout cellLayout;
		View view = viewForDelivery;
		// Views cascade: the view goes to the front of targetSlot's page, the view that page
		// pushes out goes to the front of the next, and so on up to the page found with room.
		// Example: target 0 and free page 2 move one view from page 0 to 1 and one from 1 to 2.
		for (int i = targetSlot; i<= slotPos[0]; i++) {
			screenView = getScreenView(i);
			if (screenView instanceof CellLayout) {
				cellLayout = (CellLayout) screenView;
				// Insert at the front; the pushed out view moves on to the next layout
				view = cellLayout.addChildEvictingLast(
						view, 
						0, 
						true);
				cellLayout.arrangeAll();
			}
		}
		// The requested slot is returned unchanged, not the page where the cascade ended.
		return targetSlot;
	}

	/** Adds a cell layout unless the last one is already empty */
	public void ensureTrailingCell() {
		// With no pages, index -1 maps to the guard, which is not a CellLayout, so the first page
		// gets added.
		int index = getScreenCount() - 1;
		View screenView = getScreenView(index);
		if (!(screenView instanceof CellLayout
				&& ((CellLayout)screenView).getCellChildCount() == 0)) {
			addCellLayout();
		}
	}

	/**
	 * Removes the views of the given items and drops empty cell layouts.
	 */
	public void placeItemsAndCleanup(ArrayList<AtomItemInfo> list) {
		// Removes the views of the given items, then drops pages left empty.
		removeItemViews(list);
		cleanupEmptyCells();
	}

	private void saveViewPosition(View view, CellLayout cellLayout, int screenIndex) {
		final ItemInfo info = (ItemInfo)view.getTag();
		if (info != null) {
			// The cell index is read back from the layout, stored on the tag together with the
			// screen, then persisted; untagged views are skipped.
			final int cellIndex = cellLayout.getCellIndex(view);
			info.setScreen(screenIndex);
			info.setCell(cellIndex);
			LauncherModel.saveItemPosition(launcher, info);
		}
	}

	public void commitFlaggedItems() {
		View view;
		for (int i= 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof GardenCellLayout) {
				GardenCellLayout viewParent = (GardenCellLayout) getChildAt(i);
				for (int j = 0; j< viewParent.getChildCount(); j++) {
					view = viewParent.getChildAt(j);
					CellLayout.LayoutParams param = (CellLayout.LayoutParams) view.getLayoutParams();
					// Only views whose params carry isNew are saved, with screen equal to child
					// index minus childIndexOffset; clearing the flag stops a later call from
					// saving them again. The cast needs CellLayout.LayoutParams, which placeItems
					// and placeInFreeCell ensure for the views they add.
					if (param.isNew) {
						saveViewPosition(view, viewParent, i - childIndexOffset);
						param.isNew = false;
					}
				}
			}
		}

	}

}
