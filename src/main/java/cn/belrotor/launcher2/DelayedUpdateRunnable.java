package cn.belrotor.launcher2;

/**
 * Starts the updater once the start-up delay has passed.
 */
class DelayedUpdateRunnable implements Runnable {
    private final LauncherApplication app;

    DelayedUpdateRunnable(LauncherApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // The updater starts on the thread this runnable was posted to.
        app.startUpdater();
    }
}
