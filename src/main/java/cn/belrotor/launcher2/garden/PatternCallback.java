package cn.belrotor.launcher2.garden;

import android.os.SystemClock;

import cn.belrotor.launcher2.util.PatternListener;

import java.util.List;

/**
 * Checks a pattern drawn on the garden's guard: the right one opens it; a wrong one is shown red
 * and cleared after 2 s, and the fifth wrong one in a row locks input for 30 s.
 */
class PatternCallback implements PatternListener {
    private final GardenGuardView owner;

    PatternCallback(GardenGuardView owner) {
        this.owner = owner;
    }

    @Override
    public void onPatternStart() {
        // Starting a new pattern cancels the pending clear, so it cannot wipe the one being drawn.
        owner.lockPatternView.removeCallbacks(owner.resetRunnable);
    }

    @Override
    public void onPatternCleared() {
        owner.lockPatternView.removeCallbacks(owner.resetRunnable);
    }

    @Override
    public void onPatternProgress(List pattern) {
    }

    @Override
    public void onPatternDetected(List pattern) {
        if (owner.settings.verifyPattern(pattern)) {
            if (owner.listener != null) {
                owner.listener.hideGuard();
            }
        } else if (++owner.failedAttempts >= 5) {
            // Reached on the fifth refusal in a row; e.g. refused at elapsed time 100000 ms, input
            // stays locked until 130000 ms.
            owner.startLockout(SystemClock.elapsedRealtime() + 30000);
        } else {
            // Only refusals before the fifth are shown wrong and cleared later.
            owner.updateLockState(GuardState.NeedToUnlockWrong);
            owner.resetPatternDelayed();
        }
    }
}
