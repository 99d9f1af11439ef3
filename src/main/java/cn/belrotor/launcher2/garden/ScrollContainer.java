/*
 * Horizontally paged container whose screens sit at multiples of its width; subclasses supply the
 * screens, their counts and their layout. A drag starts in onInterceptTouchEvent once horizontal
 * movement passes the touch slop. onTouchEvent then moves scrollPosition, with half-speed
 * resistance past either end, and computeScroll eases the real scroll toward it. On release,
 * snapToScreen animates a Scroller to a page, and computeScroll settles currentScreen when the
 * animation ends. Bit 0x8 of Workspace.stateFlags is set on a down seen by interception and
 * cleared on up or cancel in onTouchEvent.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.ScrollInterpolator;
import cn.belrotor.launcher2.Workspace;
import cn.belrotor.launcher2.util.AppWidgetUtils;

import mobi.espier.launcher6.R;

abstract public class ScrollContainer extends ViewGroup {

	private VelocityTracker velocityTracker;
	/**
	 * Negative, about -0.0556, so a 16 ms frame gives a factor of exp(-0.2877) = 0.75 in
	 * computeScroll.
	 */
	private final static float DECELERATION = (float) (0.016 / Math.log(0.75f));
	private float lastX;
	private float lastY;
	/**
	 * Target X of a drag; computeScroll pulls the real scroll toward it, and scrollTo resets it to
	 * the real value.
	 */
	private float scrollPosition;
	private float lastFrameTime;
	static final int INVALID_POINTER = -1;
	private static final int INVALID_SCREEN = -1000;
	/**
	 * 0 means idle or tapping, and 1 means a horizontal drag is in progress.
	 */
	private int touchState = 0;
	private Scroller scroller;
	private ScrollInterpolator scrollInterpolator;
	private int defaultScreen = 0;
	private int minScreen = 0;
	private int currentScreen = 0;
	private int nextScreen = INVALID_SCREEN;
	private int activePointerId = INVALID_POINTER;
	private int touchSlop;
	private int maxFlingVelocity;
	private long lastToastTime = 0;
	/**
	 * Cleared by the first movement past the slop, which also cancels the long press on the
	 * current screen.
	 */
	private boolean longPressPending = true;

	public ScrollContainer(Context context) {
		this(context, null);
	}

	public ScrollContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHapticFeedbackEnabled(false);
		init(context);
	}

	private void init(Context context) {
		scrollInterpolator = new ScrollInterpolator();
		scroller = new Scroller(context, scrollInterpolator);
		currentScreen = defaultScreen;
		onCurrentScreenChanged(currentScreen);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Screens at or before the current one shift the current index down by one, but not below
	 * zero. For example, removing screen 1 while on screen 2 leaves current at 1. The scroll
	 * offset itself is not changed here.
	 */
	public void removeScreen(int whichScreen) {
		final View v = getScreenView(whichScreen);
		removeView(v);
		if (whichScreen <= currentScreen) {
			if (currentScreen > 0)
				currentScreen--;
		}
		onCurrentScreenChanged(currentScreen);
	}

	public void setMinScreen(int minScreen) {
		this.minScreen = minScreen;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	protected void onScreenChanging(int fromScreen, int toScreen) {
		
	}

	/**
	 * Only when there are at least two screens, the icon caches of every non-current CellLayout
	 * screen are destroyed.
	 */
	protected void updateInactiveScreens() {
		int lastScreen = getScreenCount() - 1;
		if (lastScreen > 0) {
			for (int i = 0; i <= lastScreen; ++i) {
				if (i == currentScreen) continue;
				final View layout = getScreenView(i);
				if (layout instanceof CellLayout) {
					CellLayout cellLayout = (CellLayout) layout;
					cellLayout.destroyIconCaches();
				}
			}
		}
	}

	protected void setCurrentScreen(int currentScreen) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Clamped to the range minScreen to count-1. With no screens and minScreen 0, this yields
		// 0.
		this.currentScreen = Math.max(minScreen, Math.min(currentScreen, getScreenCount() - 1));
		onCurrentScreenChanged(this.currentScreen);
		scrollTo(this.currentScreen * getWidth(), 0);
		invalidate();
	}

	/**
	 * Clamps the target, then animates from the current scroll to target times width and returns
	 * the target. nextScreen is set before the width check, so a zero-width view returns 0 and
	 * leaves the snap pending.
	 */
	public int snapToScreen(int whichScreen, int velocity, boolean settle) {
		whichScreen = Math.max(minScreen, Math.min(whichScreen, getScreenCount() - 1));
		onScreenChanging(currentScreen, whichScreen);
		nextScreen = whichScreen;

		final int width = getWidth();
		if (width == 0) return 0;

		int newX = whichScreen * width;
		int delta = newX - getScrollX();

		if (!scroller.isFinished()) scroller.abortAnimation();
		if (settle) {
			scrollInterpolator.setVelocity(velocity);
		} else {
			scrollInterpolator.reset();
		}
		// Integer division counts whole page widths only. Width 1080 and delta 1620 give 1 × 400 =
		// 400 ms, while any delta under one width gives 0, which is raised to 200 ms.
		int duration = Math.abs(delta) / width * 400;
		if (duration < 200) duration = 200;
		awakenScrollBars(duration);
		scroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
		return whichScreen;
	}

	abstract public View getScreenView(int index);

	abstract public int indexOfScreen(View view);

	abstract protected void onCurrentScreenChanged(int currentScreen);

	@Override
	public void computeScroll() {
		// There are three cases: the Scroller is still running, a snap has just finished and the
		// screen is settled from the scroll offset, or a drag is easing toward scrollPosition.
		if (scroller.computeScrollOffset()) {
			scrollPosition = scroller.getCurrX();
			AppWidgetUtils.setScrollX(this, (int) scrollPosition);
			lastFrameTime = System.nanoTime() / 1E09f;
			AppWidgetUtils.setScrollY(this, scroller.getCurrY());
			invalidateLater();
		} else if (nextScreen != INVALID_SCREEN) {
			// For example, scroll 2160 with width 1080 gives screen 2, then clamped to the valid
			// range.
			nextScreen = getScrollX() / getWidth();
			currentScreen = Math.max(minScreen, Math.min(nextScreen, getScreenCount() - 1));
			nextScreen = INVALID_SCREEN;
			onCurrentScreenChanged(currentScreen);
		} else if (touchState == 1) {
			final float currentFrameTime = System.nanoTime() / 1E09f;
			final float timePassed = currentFrameTime - lastFrameTime;
			final float exponential = (float) Math.exp(timePassed / DECELERATION);
			int scrollX = getScrollX();
			float delta = scrollPosition - scrollX;
			// Moves by the factored share of the gap, and keeps invalidating until the gap is
			// within one pixel.
			AppWidgetUtils.setScrollX(this, (int) (scrollX + delta * exponential));
			lastFrameTime = currentFrameTime;
			if (delta > 1.0f || delta < -1.0f) invalidateLater();
		}
	}

	protected void invalidateLater() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		final int action=ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			this.activePointerId = ev.getPointerId(0);
			// A down during a drag re-announces a change toward both neighbours.
			if (touchState == 1) {
				onScreenChanging(currentScreen - 1, currentScreen + 1);
			}
			break;
		case MotionEvent.ACTION_UP:
			Workspace.stateFlags &= ~0x8;
			if (touchState == 0) {
				onTap((int)lastX, (int)lastY);
			}
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity(this.activePointerId);
				int pageWidth = getWidth();
				int posX = getScrollX();
				// Above 80 px/s, the finger's last movement since lastX is added so the chosen
				// page reflects where the release was heading.
				if (Math.abs(velocityX) > 80) {
					final int pointerIndex = ev.findPointerIndex(this.activePointerId);
					if (pointerIndex != -1) {
						final float x = ev.getX(pointerIndex);
						posX = (int) (posX + (lastX - x));
					}
				}
				// Integer division picks the page at or left of posX. A rightward fling with
				// negative scroll steps one lower. Any other velocity, zero included, steps one
				// higher when scroll is positive. Width 1080, posX 1500, velocity -500 gives page
				// 1 + 1 = 2.
				int snapPage = posX / pageWidth;
				if (velocityX > 0) {
					if(getScrollX() < 0)
						snapPage--;
				} else {
					if(getScrollX() > 0)
						snapPage++;
				}
				snapToScreen(snapPage, velocityX, true);
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			activePointerId = INVALID_POINTER;
			break;
		case MotionEvent.ACTION_CANCEL:
			Workspace.stateFlags &= ~0x8;
			touchState = 0;
			activePointerId = INVALID_POINTER;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			handlePointerUp(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == 1) {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				float deltaX = lastX - x;
				lastX = x;
				// A rightward drag (negative delta). offset is the room left before minScreen's
				// edge. While room remains, the move is clamped to it. At or past the edge, the
				// move is halved: delta -20 moves scrollPosition by -10.
				if (deltaX < 0) {
					float offset = minScreen * getWidth() - scrollPosition;
					if (offset < 0) {
						scrollPosition += Math.max(offset, deltaX);
						lastFrameTime = System.nanoTime() / 1E09f;
					} else {
						scrollPosition += (Math.min(offset, deltaX)) / 2;
						lastFrameTime = System.nanoTime() / 1E09f;
					}
				} else if (deltaX > 0) {
					View lastChild = getChildAt(getChildCount() - 1);
					float availableToScroll = lastChild.getRight() - scrollPosition - getWidth();
					if (availableToScroll > 0) {
						scrollPosition += Math.min(availableToScroll, deltaX);
						lastFrameTime = System.nanoTime() / 1E09f;
					} else {
						scrollPosition += Math.max(availableToScroll, deltaX) / 2;
						lastFrameTime = System.nanoTime() / 1E09f;
					}
				} else {
					awakenScrollBars();
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Moves seen after a drag has started skip this block, and the method simply reports that
		// it is intercepting.
		if ((action != MotionEvent.ACTION_MOVE) || (touchState == 0)) {
			/* Add a user's movement to the tracker */
			if (velocityTracker == null)
				velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				Workspace.stateFlags = (Workspace.stateFlags | 0x8);
				float x = ev.getX();
				float y = ev.getY();
				lastX = x;
				lastY = y;
				activePointerId = ev.getPointerId(0);
				longPressPending = true;
				// A down while the Scroller is still animating counts as a drag at once, so the
				// gesture is intercepted and can catch the moving page.
				touchState = (scroller.isFinished() ? 0 : 1);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				//Move Horizontal Distance
				final int xDiff = (int) Math.abs(x - lastX);
				//Move Vertical Distance
				final int yDiff = (int) Math.abs(lastY - y);
				// Movement past the slop in either direction cancels a pending long press. Only
				// horizontal movement, with no animation running, starts a drag.
				boolean moveHorizontally = xDiff > touchSlop;
				boolean moveVertically = yDiff > touchSlop;
				if (moveHorizontally || moveVertically) {
					if (moveHorizontally && isScrollFinished()) {
						touchState = 1;
						lastX = x;
						scrollPosition = getScrollX();
						lastFrameTime = System.nanoTime() / 1E09f;
						onScreenChanging(currentScreen - 1, currentScreen + 1);
					}
					if (longPressPending) {
						longPressPending = false;
						View v = getScreenView(currentScreen);
						if (v != null) {
							v.cancelLongPress();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release that was not a drag reports a tap at the last recorded point, then
				// drops the caches of inactive screens.
				if (touchState != 1) {
					onTap((int) lastX, (int) lastY);
				}
				updateInactiveScreens();
				touchState = 0;
				activePointerId = INVALID_POINTER;
				longPressPending = false;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
			}
		}
		// Returning true takes the remaining events away from the children and sends them to
		// onTouchEvent.
		return touchState != 0;
	}

	public void handlePointerUp(MotionEvent ev) {
		// The index of the lifted pointer is packed into the action bits.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// Tracking moves to the other of the first two pointers, and the velocity history is
			// cleared so the switch does not register as a jump.
			final int index = pointerIndex == 0 ? 1 : 0;
			// Continue tracking with the remaining pointer
			lastX = ev.getX(index);
			lastY = ev.getY(index);
			activePointerId = ev.getPointerId(index);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * For negative scroll, integer division truncates toward zero, so the screen on the right is
	 * scroll/width. Width 1080 and scroll -540 give right 0 and left -1; scroll -1620 gives right
	 * -1 and left -2.
	 */
	protected void drawNeighbors(Canvas canvas, boolean fastDraw, long drawingTime) {
		int childCount = getScreenCount();
		if (fastDraw) {
			if (minScreen <= currentScreen && currentScreen < childCount) {
				View v = getScreenView(currentScreen);
				drawChild(canvas, v, drawingTime);
			}
		} else {
			int width = getWidth();
			int scrollX = getScrollX();
			int leftScreen;
			int rightScreen;
			if (scrollX < 0) {
				rightScreen = scrollX / width;
				leftScreen = rightScreen - 1;
			} else {
				leftScreen = scrollX / width;
				rightScreen = leftScreen + 1;
			}
			if (minScreen <= leftScreen && leftScreen < childCount) {
				View v = getScreenView(leftScreen);
				drawChild(canvas, v, drawingTime);
			}
			if (minScreen <= rightScreen && rightScreen < childCount) {
				View v = getScreenView(rightScreen);
				drawChild(canvas, v, drawingTime);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// When idle with no snap pending, only the current screen is drawn.
		boolean fastDraw = touchState != 1 && nextScreen == INVALID_SCREEN;
		long drawingTime = getDrawingTime();
		int scrollX = getScrollX();
		if (scrollX < 0 && minScreen < 0) {
			drawNeighbors(canvas, fastDraw, drawingTime);
		} else {
			int childCount = getScreenCount();
			if (fastDraw) {
				if (minScreen <= currentScreen && currentScreen < childCount) {
					View v = getScreenView(currentScreen);
					drawChild(canvas, v, drawingTime);
				}
			} else {
				float width = getWidth();
				// The fractional page position picks the screens to draw. Scroll 1620 with width
				// 1080 gives 1.5, so screens 1 and 2 are drawn; an exact 1.0 draws only screen 1.
				float scaleX = getScrollX() / width;
				int leftScreen = (int) scaleX;
				int rightScreen = leftScreen + 1;
				if (minScreen <= leftScreen && leftScreen < childCount) {
					View v = getScreenView(leftScreen);
					drawChild(canvas, v, drawingTime);
				}
				if (minScreen <= scaleX && scaleX != leftScreen && rightScreen < childCount) {
					View v = getScreenView(rightScreen);
					drawChild(canvas, v, drawingTime);
				}
			}
		}
	}

	protected void onTap(int x, int y) {}

	public int getTouchState() {
		return touchState;
	}

	public boolean isLongPressPending() {
		return longPressPending;
	}

	public int getNextScreen() {
		return nextScreen;
	}

	public boolean isScrollFinished() {
		return scroller.isFinished();
	}

	/**
	 * Returns true only when a snap was started. A destination at or beyond getMaxScreens shows a
	 * limit toast at most once every 10 seconds. A destination below that but past the existing
	 * screens does nothing.
	 */
	public boolean moveViewByOffset(View v, int offset) {
		boolean success = false;
		int whichScreen = indexOfScreen(v);
		if (whichScreen >= 0) {
			int destScreen = whichScreen + offset;
			if (destScreen < getMaxScreens()) {
				if (destScreen >= 0 && destScreen >= 0 && destScreen < getScreenCount()) {
					if (scroller.isFinished() && (nextScreen == INVALID_SCREEN || nextScreen != destScreen)) {
						snapToScreen(destScreen, 0, true);
						success = true;
					}
				}
			} else {
				if (lastToastTime + 10000 < System.currentTimeMillis()) {
					lastToastTime = System.currentTimeMillis();
					Toast prompt = Toast.makeText(getContext(), R.string.tips_max_screen_limit, Toast.LENGTH_SHORT);
					prompt.setGravity(Gravity.CENTER, 0, 0);
					prompt.show();
				}
			}
		}

		return success;
	}

	abstract public int getScreenCount();

	abstract public int getMaxScreens();

	/**
	 * Keeps scrollPosition equal to the real offset, so computeScroll has no leftover gap to ease
	 * after a direct scroll.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		scrollPosition = x;
		lastFrameTime = System.nanoTime() / 1E09f;
	}
}
