package cn.belrotor.launcher2.util;

/** How LockPatternView shows the drawn pattern: as entered, replayed, or refused (red). */
public enum DisplayMode {
    /**
     * Only Wrong turns the drawing red; Correct and Animate draw green.
     */
    Correct, Animate, Wrong
}
