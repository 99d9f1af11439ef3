package cn.belrotor.launcher2;

/**
 * Run when the main thread is idle after binding: lets the waiting loader thread go on.
 */
class ResumeLoaderTask implements Runnable {
    private final LoaderTask task;

    ResumeLoaderTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task) {
            // Set under the task's lock before notify, so a loader that checks loadFinished before
            // waiting cannot miss the wake-up.
            task.loadFinished = true;
            task.notify();
        }
    }
}
