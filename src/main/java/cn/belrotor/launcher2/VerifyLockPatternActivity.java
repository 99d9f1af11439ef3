package cn.belrotor.launcher2;

import android.os.Bundle;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.garden.GuardState;
import cn.belrotor.launcher2.garden.LinearLayoutWithDefaultTouchRecepient;
import cn.belrotor.launcher2.util.DisplayMode;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.LockState;
import cn.belrotor.launcher2.util.PatternListener;

import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Asks for the lock's pattern, as the garden's guard does: the right one answers RESULT_OK with
 * the starting intent (its "appIntent"); a wrong one shows red and is cleared after 2 s; the fifth
 * wrong one in a row locks input for 30 s (LockPatternCountDownTimer).
 */
public class VerifyLockPatternActivity extends MultiLanguageBaseActivity implements PatternListener {
    TextView headerText;
    TextView footerText;
    int failedAttempts;
    private LockPatternView lockPatternView;
    private LockState lockState;
    private final Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_lock_pattern);
        headerText = (TextView) findViewById(R.id.headerText);
        footerText = (TextView) findViewById(R.id.footerText);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        lockState = Launcher.appLock.getLockState();
        lockPatternView.setTactileFeedbackEnabled(lockState.isTactileFeedbackEnabled());
        lockPatternView.setOnPatternListener(this);
        ((LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout))
                .setDefaultTouchRecepient(lockPatternView);
        updateStage(GuardState.NeedToUnlock);
    }

    void updateStage(GuardState stage) {
        switch (stage) {
        case NeedToUnlock:
            headerText.setText(R.string.lockpattern_need_to_unlock);
            footerText.setText("");
            lockPatternView.setEnabled(true);
            lockPatternView.resetPattern();
            lockPatternView.clearPattern();
            break;
        case NeedToUnlockWrong:
            footerText.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            lockPatternView.resetPattern();
            lockPatternView.removeCallbacks(clearPatternTask);
            lockPatternView.postDelayed(clearPatternTask, 2000);
            break;
        case LockedOut:
            lockPatternView.clearPattern();
            lockPatternView.setEnabled(false);
            break;
        }
    }

    @Override
    public void onPatternStart() {
        lockPatternView.removeCallbacks(clearPatternTask);
    }

    @Override
    public void onPatternCleared() {
        lockPatternView.removeCallbacks(clearPatternTask);
    }

    @Override
    public void onPatternProgress(List pattern) {
    }

    @Override
    public void onPatternDetected(List pattern) {
        if (lockState.verifyPattern(pattern)) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (++failedAttempts >= 5) {
            updateStage(GuardState.LockedOut);
            new LockPatternCountDownTimer(this, 30000, 1000).start();
        } else {
            updateStage(GuardState.NeedToUnlockWrong);
        }
    }
}
