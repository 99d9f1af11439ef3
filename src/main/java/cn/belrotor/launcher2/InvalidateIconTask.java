package cn.belrotor.launcher2;

/**
 * Has an icon drawable drawn again, on the main thread.
 */
class InvalidateIconTask implements Runnable {
    private final IconDrawable drawable;

    InvalidateIconTask(LauncherModel model, IconDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        drawable.invalidateSelf();
    }
}
