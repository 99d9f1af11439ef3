package cn.belrotor.launcher2;

/**
 * Has an icon drawable drawn again, on the main thread.
 */
class TaskEnqueue implements Runnable {
    private final IconDrawable drawable;

    TaskEnqueue(LauncherModel model, IconDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        drawable.invalidateSelf();
    }
}
