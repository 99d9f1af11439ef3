/*
 * Guard screen that shows either a pattern lock or a password pad, chosen by the guard
 * controller's mode and the "hide_password_switch" preference. Both child views are inflated once
 * in initViews; refreshLockView swaps which one is attached. Pattern input goes to
 * PatternCallback. Password input is posted to GuardHandler, which checks it against the lock
 * state and calls the listener's hideGuard on success. LockoutTimer shows a countdown through the
 * shared toast and restores the unlock state when it ends.
 */
package cn.belrotor.launcher2.garden;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.OnPasswordListener;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.DisplayMode;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.LockState;
import cn.belrotor.launcher2.util.PatternListener;

import mobi.espier.launcher6.R;

public class GardenGuardView extends ViewGroup implements OnPasswordListener {

	Context context = null;
	LockState settings = null;
	Toast toast = null;
	LockPatternView lockPatternView = null;
	private LinearLayoutWithDefaultTouchRecepient lockPatternContainer = null;
	IPhoneLockPasswordView passwordView = null;
	private LinearLayout passwordContainer = null;
	GardenListener listener = null;
	/**
	 * Reset to zero by LockoutTimer.onFinish when a lockout countdown ends.
	 */
	int failedAttempts;
	private CountDownTimer lockoutTimer;
	/**
	 * Posted on the pattern view by resetPatternDelayed.
	 */
	Runnable resetRunnable = new ResetRunnable(this);
	private PatternListener patternListener = new PatternCallback(this);
	private Handler handler;

	public GardenGuardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public GardenGuardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public GardenGuardView(Context context) {
		super(context);
		initViews(context);
	}

	public void setLister(GardenListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true only when the guard is enabled, the switch is off and a lock view was attached.
	 * Mode 0 selects the pattern and any other mode the password pad. A missing preference counts
	 * as switched on, which leaves the view empty and returns false.
	 */
	public boolean refreshLockView() {
		if (Launcher.guardController.isEnabled()) {
			int mode = Launcher.guardController.getMode();
			this.removeAllViews();
			boolean switchOn = SettingsHelper.getInstance(context).getPreferences().getBoolean("hide_password_switch", true);
			if ( !switchOn ) {
				if (mode == 0) {
					lockPatternView.resetPattern();
					lockPatternView.clearPattern();
					this.addView(lockPatternContainer);
				} else {
					passwordView.clear();
					this.addView(passwordContainer);
				}
			} else {
				return false;
			}
		} else {
			this.removeAllViews();
			return false;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child is placed at the top-left corner with its measured size. Since
		// refreshLockView attaches at most one child, they never overlap in practice.
		int paddingLeft = 0;
		int paddingTop = 0;
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int childRight = paddingLeft + child.getMeasuredWidth();
			int childBottom = paddingTop + child.getMeasuredHeight();
			child.layout(paddingLeft, paddingTop, childRight, childBottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children receive the parent's measure specs unchanged, so each may take the full
		// available area.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@SuppressLint("ShowToast")
	private void initViews(Context context) {
		this.context = context;
		this.settings = Launcher.guardController.getLockState();
		LayoutInflater inflater = LayoutInflater.from(this.context);

		// Inflated without a parent so that refreshLockView can attach and detach it later.
		lockPatternContainer = (LinearLayoutWithDefaultTouchRecepient) inflater
				.inflate(R.layout.garden_lock_pattern, null);

		lockPatternView = (LockPatternView) lockPatternContainer
				.findViewById(R.id.lockPattern);

		passwordContainer = (LinearLayout) inflater.inflate(
				R.layout.garden_lock_password, null);

		passwordView = (IPhoneLockPasswordView) passwordContainer
				.findViewById(R.id.lockPassword);

		lockPatternView.setTactileFeedbackEnabled(settings
				.isTactileFeedbackEnabled());
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternContainer.setDefaultTouchRecepient(lockPatternView);
		passwordView.setOnPasswordLister(this);

		// One toast is created here and reused by every message in this package. Callers cancel it
		// and change its text before showing it, so messages replace each other instead of
		// queueing.
		toast = Toast.makeText(this.context, "toast", Toast.LENGTH_SHORT);
		handler = new GuardHandler(this);

		// Must come last, because it reads the pattern and password views built above.
		refreshLockView();
	}

	/**
	 * LockedOut clears the pattern and disables input until LockoutTimer switches back to
	 * NeedToUnlock.
	 */
	void updateLockState(GuardState state) {
		switch (state) {
		case NeedToUnlock:
			lockPatternView.setEnabled(true);
			lockPatternView.resetPattern();
			break;
		case NeedToUnlockWrong:
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			lockPatternView.setEnabled(true);
			lockPatternView.resetPattern();

			toast.cancel();
			toast.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
			toast.show();
			break;
		case LockedOut:
			lockPatternView.clearPattern();
			lockPatternView.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Removing any pending reset first leaves only one scheduled at a time, firing 2000 ms after
	 * the latest call.
	 */
	final void resetPatternDelayed() {
		lockPatternView.removeCallbacks(resetRunnable);
		lockPatternView.postDelayed(resetRunnable, 2000);
	}

	/**
	 * finishAt is an elapsedRealtime timestamp, so the countdown length is the time left from now.
	 * For example, a value 30000 ms ahead gives about 30 one-second ticks.
	 */
	void startLockout(long finishAt) {
		updateLockState(GuardState.LockedOut);
		lockoutTimer = new LockoutTimer(this, finishAt - SystemClock.elapsedRealtime(),
				1000) ;
		lockoutTimer.start();
	}

	/**
	 * The input is sent as message 100 with a 100 ms delay, and GuardHandler does the
	 * verification.
	 */
	@Override
	public void onPasswordEntered(String inputString) {
		Message message = new Message();
		message.what = 100;
		message.obj = inputString;
		handler.sendMessageDelayed(message, 100);
	}
}
