/*
 * Reports a normal end to the bound callbacks, if any, by passing false to onLoaderFinished.
 */
package cn.belrotor.launcher2;

/**
 * The load ran to its end.
 */
class LoaderFinishedTask implements Runnable {
    private final LoaderTask task;

    LoaderFinishedTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BindCallbacks cb = task.model.getCallbacks();
        if (cb != null) {
            cb.onLoaderFinished(false);
        }
    }
}
