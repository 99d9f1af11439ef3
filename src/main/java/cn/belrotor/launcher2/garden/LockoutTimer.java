package cn.belrotor.launcher2.garden;

import android.os.CountDownTimer;

import mobi.espier.launcher6.R;

/**
 * Shows the remaining lockout seconds every tick and unlocks input again when time runs out.
 */
class LockoutTimer extends CountDownTimer {
	final GardenGuardView owner;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()}
	 *            until the countdown is done and {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	LockoutTimer(GardenGuardView owner, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Rounds down, so 2999 ms shows as 2 seconds.
		int secondsCountdown = (int) (millisUntilFinished / 1000);
		// The guard's one toast is reused, so each tick replaces the shown count instead of queueing.
		owner.toast.cancel();
		owner.toast.setText(
				owner.context
						.getString(
								R.string.lockpattern_too_many_failed_confirmation_attempts_footer,
								secondsCountdown));
		owner.toast.show();
	}

	@Override
	public void onFinish() {
		// The failure count goes back to zero only when the lockout ends.
		owner.failedAttempts = 0;
		owner.updateLockState(GuardState.NeedToUnlock);
	}
	
}
