package cn.belrotor.launcher2;

/** Clears a refused pattern and shows its step again (posted 2 s after the refusal). */
class ClearPatternTask implements Runnable {
    private final SetLockPatternActivity activity;

    ClearPatternTask(SetLockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The pattern is cleared first, so the step is shown on an empty pattern.
        activity.lockPatternView.clearPattern();
        activity.resetStage();
    }
}
