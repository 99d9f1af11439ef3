package cn.belrotor.launcher2.util;

import java.util.List;

/** Hears a LockPatternView's pattern: its cells are indexes 0-8, row by row. */
public interface PatternListener {
    void onPatternStart();

    void onPatternCleared();

    /**
     * Called as the pattern grows; onPatternDetected gets the finished one.
     */
    void onPatternProgress(List pattern);

    void onPatternDetected(List pattern);
}
