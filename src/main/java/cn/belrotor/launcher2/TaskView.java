/*
 * Runs the task-switching overlay on top of the launcher: show slides the desktop picture up by
 * the taskbar height to reveal a strip at the bottom, and hide plays the reverse slide and then
 * posts a pending action. The desktop picture is not a child view; dispatchDraw paints it from the
 * screenshot plus the desktop and toolbar icons at scrollPosition, shifted up by offsetY, then
 * tiles a wallpaper bitmap behind the bottom strip. bindViews must run first, since the other
 * methods use the scroller, taskbar and container it finds. refreshWidget reads two shared
 * preferences to choose between hosting an app widget and a SwitchbarLayout in the scroller's
 * container. A touch above the taskbar closes the overlay.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.espier.launcher6.R;

public class TaskView extends FrameLayout {

	/**
	 * Reused on every draw so dispatchDraw allocates nothing per frame.
	 */
	private final Rect clipRect = new Rect();
	ImageView snapshotView;
	TaskbarLayout taskbar;

	private LinearLayout container;
	private Bitmap wallpaper;
	private Bitmap screenshot;
	private Drawable background;
	private DesktopLayout desktop;
	private ToolbarLayout toolbar;
	/**
	 * 0 means no widget is shown; a matching id lets refreshWidget skip rebuilding the same
	 * widget.
	 */
	private int currentWidgetId = 0;
	private AppWidgetHost widgetHost;
	/**
	 * Remembers the switch from the previous refresh, so turning it off replaces a shown widget
	 * with the switchbar.
	 */
	private boolean widgetEnabled = false;
	private TaskScroller scroller;

	public TaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindViews(ViewGroup taskView) {
		snapshotView = (ImageView) taskView.findViewById(R.id.desktopSnapShot);
		scroller = (TaskScroller) taskView.findViewById(R.id.taskScroller);
		taskbar = scroller.getTaskbarLayout();
		container = scroller.getWidgetContainer();
	}

	/**
	 * Cases: switch on with a new, valid id hosts that widget and sets mode 2; a new id whose
	 * provider info is gone is deleted, stored back as 0, and gives mode 1 with the container left
	 * as it was; id 0 gives mode 1; the id already shown gives mode 2. Switch off shows the
	 * switchbar if the switch was on last time or the container is empty, then sets mode 2.
	 */
	public void refreshWidget() {
		SharedPreferences prefs = SettingsHelper
				.getInstance(getContext()).getPreferences();
		boolean widgetSwitch = prefs.getBoolean("taskview_widget_switch", false);
		int widgetId = prefs.getInt("taskview_widget_id", 0);
		if (widgetSwitch) {
			if (widgetId != 0) {
				if (widgetId != currentWidgetId) {
					AppWidgetProviderInfo info = AppWidgetManager
							.getInstance(getContext()).getAppWidgetInfo(
									widgetId);
					// A new host with id 2048 is made each time the widget id changes; showWidget
					// stops the previous host from listening.
					AppWidgetHost host = new AppWidgetHost(getContext(), 2048);
					if (info != null) {
						showWidget(host, info, widgetId);
						scroller.setMode(2);
					} else {
						// invalid widget id
						host.deleteAppWidgetId(widgetId);
						// commit writes synchronously, so the next refresh already reads 0.
						prefs.edit().putInt("taskview_widget_id", 0).commit();
						scroller.setMode(1);
					}
				} else {
					scroller.setMode(2);
				}
			} else {
				scroller.setMode(1);
			}
			widgetEnabled = true;
		} else {
			if (widgetEnabled) {
				// switch to switchbar
				showSwitchbar();
			} else if (container.getChildCount() == 0) {
				showSwitchbar();
			}
			widgetEnabled = false;
			currentWidgetId = 0;
			scroller.setMode(2);
		}
		scroller.invalidate();
	}

	/**
	 * initViews can run before the bar is added, because inflate has already built its children;
	 * any previous widget view is removed from the container.
	 */
	private void showSwitchbar() {
		SwitchbarLayout sb = (SwitchbarLayout) inflate(getContext(),
				R.layout.switch_bar, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		sb.initViews();
		container.removeAllViews();
		container.addView(sb, lp);
		container.setGravity(Gravity.CENTER);
	}

	/**
	 * Keeps only the newest host listening, so updates arrive just for the widget on screen.
	 */
	private void showWidget(AppWidgetHost host, AppWidgetProviderInfo info,
			int widgetId) {
		AppWidgetHostView hostView = host.createView(getContext(),
	            widgetId, info);
		scroller.setWidgetMinHeight(info.minHeight);
		hostView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.removeAllViews();
		container.addView(hostView);
		currentWidgetId = widgetId;
		if (widgetHost != null) {
			widgetHost.stopListening();
		}
		widgetHost = host;
		host.startListening();
		container.setGravity(Gravity.CENTER);
	}

	public TaskbarLayout getTaskbar() {
		return taskbar;
	}

	/**
	 * The screenshot passed to show is recycled here, so callers must not draw it after reset.
	 * Clearing the slide listener and pendingAction stops a late animation end from posting an old
	 * action and lets the next hide run.
	 */
	public void reset() {
		snapshotView.setImageDrawable(null);
    	setVisibility(GONE);
		taskbar.reset();
		if (desktop != null) desktop = null;
		if (toolbar != null) toolbar = null;
		if (screenshot != null) {
			screenshot.recycle();
			screenshot = null;
		}
		if (background != null) background = null;
		if (slideAnimation != null) {
			slideAnimation.setAnimationListener(null);
			clearAnimation();
			slideAnimation = null;
		}
		pendingAction = null;
	}

	int scrollPosition;

	/**
	 * 显示 TaskView、创建截图动画
	 * @param screenshot
	 * @param desktop
	 * @param toolbar
	 */
	public void show(Bitmap screenshot, DesktopLayout desktop, ToolbarLayout toolbar) {
		// The slide animation is created once and reused; its listener is cleared so an action set
		// by an earlier hide cannot run again when this slide ends.
		if (slideAnimation == null) {
			slideAnimation = new TaskSlideAnimation(this);
			slideAnimation.setDuration(300);
		}
		slideAnimation.setup(0, taskbar.getTaskbarHeight());
		slideAnimation.setAnimationListener(null);
		offsetY = 0;
		scrollPosition = 0;
		snapshotView.setVisibility(View.GONE);
		startAnimation(slideAnimation);
		this.desktop = desktop;
		this.toolbar = toolbar;
		this.screenshot = screenshot;
		setBackgroundDrawable(null);
		if (wallpaper == null)
			wallpaper = ((LauncherApplication) getContext()
					.getApplicationContext())
					.getIconById(18, null);
		animateSnapshot(null);
	}

	/**
	 * The snapshot view slides up by the taskbar height and fades to half opacity over 250 ms,
	 * held at the end; the scroller is prepared and the taskbar filled before the view becomes
	 * visible.
	 */
	public void animateSnapshot(Bitmap shot) {
		((Launcher)getContext()).vibrateShort();
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation move = new TranslateAnimation(0, 0, 0, -taskbar.getTaskbarHeight());
		AlphaAnimation fade = new AlphaAnimation(1, .5f);
		set.addAnimation(move);
		set.addAnimation(fade);
		set.setFillAfter(true);
		set.setDuration(250);
		scroller.requestLayout();
		scroller.invalidate();
		scroller.prepare();
		snapshotView.setImageBitmap(shot);
		snapshotView.startAnimation(set);
		taskbar.populateTaskbar();
		setVisibility(View.VISIBLE);
	}

	Runnable pendingAction ;
	/**
	 * While an action is pending, further hide calls are ignored until reset clears it. If show
	 * never ran, no slide exists and the action is posted directly; otherwise it is posted when
	 * the reverse slide ends, with animateIn reversing the snapshot at the same time.
	 */
	public void hide(final Runnable action) {
		if (pendingAction == null) {
			pendingAction = action;
			clearAnimation();
			if (slideAnimation == null) {
				if (pendingAction != null) post(pendingAction);
			} else {
				slideAnimation.setup(1, taskbar.getTaskbarHeight());
				slideAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationEnd(Animation animation) {
						if (pendingAction != null) getHandler().post(pendingAction);
					}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override public void onAnimationStart(Animation animation) {}
				});
				startAnimation(slideAnimation);
				animateIn();
			}
		}
	}

	public void animateIn() {
		((Launcher)getContext()).vibrateShort();
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation move = new TranslateAnimation(0, 0, -taskbar.getTaskbarHeight(), 0);
		AlphaAnimation fade = new AlphaAnimation(.5f, 1f);
		set.addAnimation(move);
		set.addAnimation(fade);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationEnd(Animation animation) {
				ViewParent parent = getParent();
				if (parent != null) {
					((View)parent).invalidate();
				}
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		});
		set.setDuration(250);
		snapshotView.startAnimation(set);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Always reports the event as handled, so touches never reach views beneath the overlay.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float touchY = event.getY();
			// Only a press above the taskbar counts; with height 800 and taskbar 200, y below 600
			// closes the view, anything lower returns false.
			if (touchY < (getHeight() - taskbar.getHeight())) {
				result = true;
			} else {
				return false;
			}
			// While the taskbar is animating, the press is consumed but does not close the view.
			if (taskbar.getAnimation() == null) {
				if (Launcher.isEditMode()) {
					// 如果当前为编辑模式，点击截屏区域时退出编辑模式
					taskbar.endDrag();
					Launcher.setEditMode(false);
				}
				taskbar.getLauncher().hideTaskView();
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
        return result;
	}
            
	int offsetY ;
	private TaskSlideAnimation slideAnimation ;
	/**
	 * The picture is drawn only when the clip contains the line at height minus offsetY; the
	 * canvas is shifted up by offsetY, the layers are painted, the shift is undone, and drawing is
	 * clipped to the strip below that line.
	 */
	@Override protected void dispatchDraw(Canvas canvas) {
		Rect clip = clipRect;
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		canvas.getClipBounds(clip);
		if (clip.top < (height - offsetY) && (height - offsetY) <= clip.bottom) {
			canvas.translate(0, -offsetY);
			if (background != null) background.draw(canvas);
			if (screenshot != null) canvas.drawBitmap(screenshot, 0, 0, null);
			if (desktop != null) {
				desktop.drawIcons(canvas, scrollPosition);
			}
			if (toolbar != null) {
				canvas.translate(0, toolbar.getTop());
				toolbar.drawIcons(canvas, scrollPosition);
				canvas.translate(0, -toolbar.getTop());
			}
			canvas.translate(0, offsetY);
			canvas.clipRect(0, height - offsetY, width, height, Region.Op.INTERSECT);
		}
		// wallpaper is loaded in show, so drawing relies on show having run first.
		Bitmap wall = wallpaper;
		int wallW = wall.getWidth();
		int wallH = wall.getHeight();
		// Tiles the bottom taskbar-height rows; with height 800, taskbar 200 and a 100x100 bitmap,
		// rows start at y 600 and 700, stepping x by 100 across the width.
		for (int y = height - taskbar.getTaskbarHeight(), h = height; y < h; y += wallH)
			for (int x = 0, l = width; x < l; x += wallW)
				canvas.drawBitmap(wall, x, y, null);
		super.dispatchDraw(canvas);
	}

}
