package cn.belrotor.launcher2.garden;

/** What a pattern lock (the garden's, the app lock's verify screen) is waiting for. */
public enum GuardState {
    /**
     * NeedToUnlockWrong is set after a refused pattern short of the lockout.
     */
    NeedToUnlock, NeedToUnlockWrong, LockedOut
}
