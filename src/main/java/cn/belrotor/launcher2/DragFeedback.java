/*
 * Supplies the visuals and hit tests for moving, resizing and deleting a widget. One shared
 * instance holds a snapshot of the widget, a delete icon and a resize-handle icon, plus the paints
 * that draw them. The draw methods read the paints set by initPaints and the bitmaps loaded by
 * prepareDrag. While dragging, hitTestHandle records dragOffset, which drawDragFrame then uses to
 * place the moved edge. recycleBitmaps or release frees the bitmaps afterwards. Static helpers
 * cover animation and cell counts, and the instance also keeps a flags bitmask and triggers haptic
 * feedback.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapLoader;
import cn.belrotor.launcher2.util.BitmapScaler;

import mobi.espier.launcher6.R;

/**
 * 单例类，用于在操作widget时提供拖动样式。
 */
public class DragFeedback {

	private final String tag = "WidgetManager";
	
	/**
	 * Reused by each drawDragFrame call instead of allocating a rectangle per frame.
	 */
	private static RectF tempRect = new RectF();
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DragFeedback instance = null;
	private final Context context; 
	private Bitmap viewSnapshot;
	private Bitmap deleteIconBitmap;
	private Bitmap dragHandleBitmap;
	
	private Paint iconPaint;
	private Paint bitmapPaint;
	private Paint borderPaint;
	private Paint fillPaint;
	
	/**
	 * The colours carry no alpha byte, which setColor would read as fully transparent; initPaints
	 * therefore applies borderAlpha and fillAlpha with setAlpha after setColor, e.g. 0xBE gives
	 * 190 of 255.
	 */
	private final int borderColor = 0x1D71FF;
	private final int borderAlpha = 0xBE;
	private final int fillColor = 0x6EA4FF;
	private final int fillAlpha = 0x4C;
	private final int borderWidth = 4;
	private boolean dragging = false;
	/**
	 * Vibrator pattern of off then on times: wait 20 ms, vibrate 50 ms; vibrate passes -1 so it
	 * plays once.
	 */
	private final long[] vibratePattern = new long[]{20, 50};
	
	/**
	 * Edge coordinate recorded by hitTestHandle; drawDragFrame adds its scale argument to it to
	 * get the dragged edge's position.
	 */
	private float dragOffset;
	
	private int flags;
	
	/**
	 * Screen width above which the delete icon is enlarged by screenWidth / 800, e.g. 1080 px
	 * gives 1.35.
	 */
	private final int maxWidthPx = 800;
	/**
	 * Smallest side length, in pixels, that drawDragFrame lets the resized frame shrink to.
	 */
	private final int minSizePx = 100;
	
	private DragFeedback(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取DragFeedback单例
	 */
	public static DragFeedback getInstance(Context context) {
		if (instance != null)
			return instance;
		instance = new DragFeedback(context.getApplicationContext());
		return instance;
	}
	
	/**
	 * bitmapPaint's alpha of 100 is what makes drawSnapshot show the snapshot translucent.
	 */
	public void initPaints() {
	      iconPaint = new Paint(); 
	      bitmapPaint = new Paint();
	      bitmapPaint.setAntiAlias(true);
	      bitmapPaint.setStyle(Paint.Style.FILL);
	      bitmapPaint.setAlpha(100);
	      
	      borderPaint = new Paint();
	      borderPaint.setStyle(Paint.Style.STROKE);
	      borderPaint.setColor(borderColor);
	      borderPaint.setAlpha(borderAlpha);
	      borderPaint.setStrokeWidth(borderWidth);
	      
	      fillPaint = new Paint();
	      fillPaint.setStyle(Paint.Style.FILL);
	      fillPaint.setColor(fillColor);
	      fillPaint.setAlpha(fillAlpha);
	      
	}
	
	/**
	 * After this, initPaints must run again before anything is drawn.
	 */
	public void release() {
		recycleBitmaps();
		iconPaint = null;
		bitmapPaint = null;
		borderPaint = null;
		fillPaint = null;
	}
	
	/**
	 * Each field is nulled after recycling, so drawSnapshot and drawDeleteOverlay skip drawing and
	 * drawDragFrame returns early.
	 */
	public void recycleBitmaps() {
		if (viewSnapshot != null) {
			viewSnapshot.recycle();
			viewSnapshot = null;
		}
		if (deleteIconBitmap != null) {
			deleteIconBitmap.recycle();
			deleteIconBitmap = null;
		}
		if (dragHandleBitmap != null) {
			dragHandleBitmap.recycle();
			dragHandleBitmap = null;
		}
	}
	
	public void prepareDrag(View view, int width, int height, int spanX, int spanY) {
		
		// Widgets covering more than four cells get the large delete icon: a 2x2 widget (4) gets
		// the small one, a 3x2 widget (6) the large one.
		if (spanX * spanY > 4) {
			deleteIconBitmap = BitmapLoader.loadBitmap(context.getResources(), R.drawable.icon_reddelet_large);
		} else {
			deleteIconBitmap = BitmapLoader.loadBitmap(context.getResources(), R.drawable.icon_reddelet_small);
		}
			
		dragHandleBitmap = BitmapLoader.loadBitmap(context.getResources(), R.drawable.widget_btn_drag);
			
		
		if (ScreenLayout.screenWidth > maxWidthPx) {
			float scale = ScreenLayout.screenWidth /  (float) maxWidthPx;
			deleteIconBitmap = BitmapScaler.scale(deleteIconBitmap, scale);
		}
		
		try {
			viewSnapshot = captureView(view);
			// If the drawing cache could not be used, the view is drawn straight into a new
			// width-by-height bitmap.
			if (viewSnapshot == null) {
				viewSnapshot = Bitmap.createBitmap(width, 
														height,
														Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(viewSnapshot));
			}
		} catch (OutOfMemoryError e) {
			if (viewSnapshot != null) {
				viewSnapshot.recycle();
				viewSnapshot = null;
			}
		}
	} 
	
	public Paint getIconPaint(){
		return this.iconPaint;
	}
	
	/**
	 * A mail shortcut (mailto: intent): drawn without the shortcut mark or a custom cache.
	 */
	public static boolean isEnvelope(Intent intent) {
		return intent != null && "mailto".equals(intent.getScheme());
	}

	/**
	 * True for -1 and for anything at or below -100; for example -50 counts as valid.
	 */
	public static boolean isInvalidIndex(int index) {
		return (index == -1 ||
				index <= -100);
	}
	
	/**
	 * The icon is drawn with its top-left corner at (left, top), as drawDragFrame does at its
	 * offsets; the box excludes its right and bottom edges and never hits before prepareDrag has
	 * loaded the icon.
	 */
	public boolean hitTestDeleteIcon(int x, int y, int left, int top) {
		return (deleteIconBitmap != null
				&& left <= x && top <= y && 
				x < (deleteIconBitmap.getWidth() + left) &&
				y < (deleteIconBitmap.getHeight() + top));
	}
	
	/**
	 * 拖动/删除项目时，触发按键振动。若系统关闭了触感反馈或设置中关闭了振动将不振动。
	 */
	public void vibrate() {
	    // check if the user has turned on haptic feedback
	    boolean hapticEnabled = Settings.System.getInt(context.getContentResolver(), 
	            Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
	    // Vibration needs the system haptic setting (treated as on when missing), the device
	    // config and the app's own switch, which defaults to on.
	    hapticEnabled = hapticEnabled && !DeviceConfig.getInstance(context).disableVibration;
	    
	    SharedPreferences preferences = SettingsHelper.getInstance(context).getPreferences();
	    boolean vibrate = preferences.getBoolean("touch_vibration_switch", true);
	    if(hapticEnabled && vibrate) {
	            Vibrator v = (Vibrator) context
	                  .getSystemService(Context.VIBRATOR_SERVICE);
	            if(v != null)
	            	v.vibrate(vibratePattern, -1);
        }
	}
	
	public boolean isFlag1() {
		return (flags & 1) != 0;
	}
	
	public boolean isFlag8() {
		return (flags & 8) != 0;
	}
	
	/**
	 * Unlike the single-bit checks, this needs both bit 1 and bit 8 set.
	 */
	public boolean isFlag9Set() {
		return (flags & 9) == 9;
	}
	
	public boolean isFlag4() {
		return (flags & 4) != 0;
	}
	
	public boolean isFlag16() {
		return (flags & 0x10) != 0;
	}
	
	public boolean isFlag2() {
		return (flags & 2) != 0;
	}
	
	public boolean isFlag32() {
		return (flags & 0x20) != 0;
	}
	
	public void clearFlags(int flags) {
		// ANDs with the argument, so the argument names the bits to keep: clearFlags(~8) clears
		// bit 8, while clearFlags(8) clears every bit except 8.
		this.flags &= flags;
	}
	
	public void addFlags(int flags) {
		this.flags |= flags;
	}
	
	/**
	 * 生成view的快照
	 */
	private Bitmap captureView(View view) {
		Bitmap snapshot = null;
		Bitmap viewCache = null;
		
		boolean savedWillNotCacheDrawing;
		int savedCacheBackgroundColor;
		try {
			// Focus and pressed state are cleared so they do not appear in the snapshot.
			view.clearFocus();
			view.setPressed(false);
			savedWillNotCacheDrawing = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);
			
			
			savedCacheBackgroundColor = view.getDrawingCacheBackgroundColor();
			// A zero background colour keeps the cache transparent; a cache built earlier with a
			// non-zero colour is discarded so it gets rebuilt.
			view.setDrawingCacheBackgroundColor(0);
			
			if (savedCacheBackgroundColor != 0) {
				view.destroyDrawingCache();
				view.invalidate();
			}
			
			view.buildDrawingCache();
			viewCache = view.getDrawingCache();
			if(viewCache != null){
				// The bitmap is copied because the cache belongs to the view and is destroyed on
				// the next line.
				snapshot = Bitmap.createBitmap(viewCache);
				view.destroyDrawingCache();
				view.setWillNotCacheDrawing(savedWillNotCacheDrawing);
				view.setDrawingCacheBackgroundColor(savedCacheBackgroundColor);
			}
		}  catch (Exception e) {
			// Any failure returns null, and prepareDrag then draws the view itself.
			snapshot = null;
		} finally{
			if(viewCache != null)
				viewCache.recycle();
		}
		return snapshot;
	}
	
	/**
	 * 为view播放动画
	 */
	public static void animateView(View view, int type, int period) {
		AlphaAnimation alpha;
		ScaleAnimation scale;
		if (type == 1) {
			alpha = new AlphaAnimation(1.0F, 0.0F);
			alpha.setDuration(period);
			view.startAnimation(alpha);
		} else if (type == 2){
			scale = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
			scale.setDuration(period);
			view.startAnimation(scale);
		} else if (type == 3){
			scale = new ScaleAnimation(1, 0, 1, 0, 1, 0.1F, 1, 0.0f);
			scale.setDuration(period);
			view.startAnimation(scale);
		} else {
			scale = new ScaleAnimation(1, 0, 1, 0, 1, 0.1F, 1, 0.1F);
			scale.setDuration(period);
			view.startAnimation(scale);
		}
	}
	
	public static void fadeIn(View view, int duration) {
		Animation alpha = new AlphaAnimation(0.0F, 1.0F);
		alpha.setDuration(duration);
		view.startAnimation(alpha);
	}

	/**
	 * 根据实际的pixel计算出widget占据的单元格个数
	 */
	public static int[] computeCellCount(Context context, int width, int height) {
		Resources res = context.getResources();
		int minCellSpan = Math.min(
				res.getDimensionPixelSize(R.dimen.workspace_cell_width),
				res.getDimensionPixelSize(R.dimen.workspace_cell_height));
		// (size + min) / min equals size / min + 1 rounded down; with a 80 px cell, 150 px gives 2
		// and 160 px gives 3. Both counts are then capped at ScreenLayout's minCellsWide and
		// minCellsTall.
		int countX = (width + minCellSpan) / minCellSpan;
		int countY = (height + minCellSpan) / minCellSpan;
		return new int[] {
				(countX > ScreenLayout.minCellsWide ? ScreenLayout.minCellsWide
						: countX),
				(countY > ScreenLayout.minCellsTall ? ScreenLayout.minCellsTall
						: countY) };
	}

	/**
	 * 拖动手柄的hittest
	 */
	public int hitTestHandle(int dragMask, float x, float y, float left, float top, float right,
			float bottom, int scale) {
		
		// Each handle is an 80 px square (±40, exclusive) centred on the midpoint of an edge. Bit
		// 1 of dragMask enables the left (3) and right (4) handles and bit 2 the top (1) and
		// bottom (2) ones, checked in that order; 0 means no hit. For horizontal handles
		// dragOffset becomes scale plus the edge, for vertical ones the edge alone. Example: left
		// 100, top 0, bottom 200, touch (120, 110) returns 3 with dragOffset = scale + 100.
		if ((dragMask & 0x1) > 0) {
			if (x < (left + 40) && x > (left - 40)
					&& y > ((bottom - top) / 2 + top - 40)
					&& y < ((bottom - top) / 2 + top + 40)) {
				dragOffset = scale + left;
				return 3;
			}
			if (x < (right + 40) && x > (right - 40)
					&& y > ((bottom - top) / 2 + top - 40)
					&& y < ((bottom - top) / 2 + top + 40)) {
				dragOffset = scale + right;
				return 4;
			}
		}
		if ((dragMask & 0x2) > 0) {

			if (y < (top + 40) && y > (top - 40)
					&& x > ((right - left) / 2 + left - 40)
					&& x < ((right - left) / 2 + left + 40)) {
				dragOffset = top;
				return 1;
			}
			if (y < (bottom + 40) && y > (bottom - 40)
					&& x > ((right - left) / 2 + left - 40)
					&& x < ((right - left) / 2 + left + 40)) {
				dragOffset = bottom;
				return 2;
			}
		}
		// Clearing the offset on a miss keeps a previous handle's value from leaking into
		// drawDragFrame.
		dragOffset = 0;
		return 0;
	}
	
	/**
	 * 绘制view的快照
	 */
	public void drawSnapshot(Canvas canvas, int x, int y) {
        canvas.translate(x, y);
        if (viewSnapshot != null) {
        	canvas.drawBitmap(viewSnapshot, 0, 0, bitmapPaint);
        }
        canvas.translate(-x, -y);
	}
	
	/**
	 * 绘制widget拖动时，widget外围的框
	 */
	public void drawDragFrame(Canvas canvas, int offsetX, int offsetY, int dragMask, int dragHandleIndex, float scale) {
		RectF r = tempRect;
		// Both bitmaps come from prepareDrag; drawing is skipped entirely until they exist.
		if (viewSnapshot == null || deleteIconBitmap == null)
			return;
		// namely, extract the width & height from viewSnapshot
		int width = viewSnapshot.getWidth();;
		int height = viewSnapshot.getHeight();
		
		// large border
		r.set(offsetX + 2, offsetY + 2, 
				width - 2 + offsetX, 
				height - 2 + offsetY);
		
		// draw snapshot to screen.
		canvas.drawBitmap(viewSnapshot, offsetX, offsetY, null);
		// tint the snapshot with a translucent fill.
		canvas.drawRect(4 + offsetX, 4 + offsetY,
				width - 4 + offsetX, height - 4 + offsetY, fillPaint);
		
		int dragIconWidth = dragHandleBitmap.getWidth();
		int dragIconHeight = dragHandleBitmap.getHeight();
		switch (dragHandleIndex) {
		case 1:{
			// The moved top edge is clamped to stay at least minSizePx above the bottom. Example:
			// offsetY 0, height 300 gives bottom 298; with dragOffset 250 and scale 0, 298 - 250 =
			// 48 < 100, so top becomes 198.
			float topScale = dragOffset + scale;
			if (r.bottom - topScale < minSizePx) {
				topScale = r.bottom - minSizePx;
			}
			r.top = topScale;

			canvas.drawRect(r, borderPaint);
			
			canvas.drawBitmap(
					dragHandleBitmap,
					(width - dragIconWidth) / 2 + offsetX,
					r.top
							- (dragIconHeight / 2), null);
			
			break;
		}
		case 3:{
			float leftScale = (dragOffset + scale);
			if (r.right - leftScale < minSizePx) {
				leftScale = r.right - minSizePx;
			}
			r.left = leftScale;

			canvas.drawRect(r, borderPaint);
			canvas.drawBitmap(dragHandleBitmap, r.left
					- (dragIconWidth / 2), (height - dragIconHeight) / 2
					+ offsetY, null);
			
			break;
		}
		case 2:{
			float bottomScale = dragOffset + scale;
			if (bottomScale - r.top < minSizePx) {
				bottomScale = minSizePx + r.top;
			}
			r.bottom = bottomScale;
			
			canvas.drawRect(r, borderPaint);
			canvas.drawBitmap(
					dragHandleBitmap,
					(width - dragIconWidth) / 2 + offsetX,
					r.bottom
							- (dragIconHeight / 2), null);
			
			break;
		}
		case 4:
			float rightScale = dragOffset + scale;
			if (rightScale - r.left < minSizePx) {
				rightScale = minSizePx + r.left;
			}
			r.right = rightScale;
			
			canvas.drawRect(r, borderPaint);
			canvas.drawBitmap(dragHandleBitmap, r.right
					- (dragIconWidth / 2), (height - dragIconHeight) / 2
					+ offsetY, null);
			break;
		// With no handle being dragged, the full frame is drawn with handles at the midpoints of
		// the edges that dragMask enables.
		default:{
			canvas.drawRect(r, borderPaint);

			if ((dragMask & 0x1) > 0) {
				canvas.drawBitmap(
						dragHandleBitmap,
						-dragIconWidth / 2 + offsetX,
						(height - dragIconHeight) / 2
								+ offsetY, null);
				
				canvas.drawBitmap(dragHandleBitmap, width
						- dragIconWidth / 2 + offsetX, (height - dragIconHeight) / 2
						+ offsetY, null);
				
				
			}
			
			if ((dragMask & 0x2) > 0) {
				canvas.drawBitmap(
						dragHandleBitmap,
						(width - dragIconWidth) / 2 + offsetX,
						-dragIconHeight / 2
								+ offsetY, null);
				
				canvas.drawBitmap(
						dragHandleBitmap,
						(width - dragIconWidth) / 2 + offsetX,
						height
								- dragIconHeight / 2 + offsetY, null);
				
			}
			
			break;
		}
		}
		// The delete icon is drawn last so it sits on top at the frame's top-left corner, where
		// hitTestDeleteIcon expects it.
		canvas.drawBitmap(deleteIconBitmap, offsetX, offsetY, iconPaint);
	}
	
	
	/**
	 * 绘制widget处于删除状态时
	 */
	public void drawDeleteOverlay(Canvas canvas, int offsetX, int offsetY) {
        // Draws the same snapshot, border and fill as drawDragFrame but without handles; the
        // closing translate undoes this one so the canvas is left as it was found.
        canvas.translate(offsetX, offsetY);
        if (viewSnapshot != null && deleteIconBitmap != null) {
        	int width = viewSnapshot.getWidth();
        	int height = viewSnapshot.getHeight();

        	canvas.drawBitmap(viewSnapshot, 0, 0, null);
        	//highlight the view
    		canvas.drawRect(2, 2, width - 2, height - 2, borderPaint);
    		canvas.drawRect(4, 4, width - 4, height - 4, fillPaint);
    		canvas.drawBitmap(deleteIconBitmap, 0, 0, iconPaint);
        }
        canvas.translate(-offsetX, -offsetY);
	}
	
	
	public boolean isDragging() {
		return dragging;
	}
	
	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/**
	 * 根据设备运行的方向，测算手柄拖动下最大可拖至几个单元格
	 */
	public int computeMaxCells(int orientation, int size, int cellSize, int spacing) {
		int maxCells;
		if (orientation == 0) {
			maxCells = ScreenLayout.minCellsWide;
		} else {
			maxCells =  ScreenLayout.minCellsTall;
		}
		
		// Reduces the count until half a cell plus the size is more than the span of that many
		// cells plus the gaps between them. The result is at least 1.
		while (maxCells > 1
				&& ((cellSize / 2) + size) <= (cellSize * maxCells + spacing * (maxCells - 1))) {
			maxCells--;	
		}
		
		return maxCells;
	}
}
