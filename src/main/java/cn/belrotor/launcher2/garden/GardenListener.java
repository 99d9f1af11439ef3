package cn.belrotor.launcher2.garden;

/** Told by GardenGuardView when the lock was opened. */
public interface GardenListener {
    /**
     * Called only after the right pattern was drawn on the guard.
     */
    void hideGuard();
}
