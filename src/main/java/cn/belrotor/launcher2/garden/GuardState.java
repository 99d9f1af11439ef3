package cn.belrotor.launcher2.garden;

/** What the garden's pattern lock is waiting for. */
enum GuardState {
    NeedToUnlock, NeedToUnlockWrong, LockedOut
}
