package cn.belrotor.launcher2.garden;

/** Clears a refused pattern from the guard's pattern view. */
class ResetRunnable implements Runnable {
    private final GardenGuardView owner;

    ResetRunnable(GardenGuardView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted on the pattern view and removed when a new pattern starts or clears.
        owner.lockPatternView.clearPattern();
    }
}
