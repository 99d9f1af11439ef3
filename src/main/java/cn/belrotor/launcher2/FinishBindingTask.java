/*
 * Runs as the last step of binding: it clears the data store's loading flag, notifies the
 * callbacks if any remain, and logs how long binding took since the start time it was given.
 */
package cn.belrotor.launcher2;

import android.os.SystemClock;

import cn.belrotor.launcher2.util.Logger;

/**
 * Tells the Launcher the workspace items are bound and ends the store's loading state.
 */
class FinishBindingTask implements Runnable {
    private final LoaderTask task;
    private final BindCallbacks callbacks;
    private final long start;

    FinishBindingTask(LoaderTask task, long start) {
        this.task = task;
        // The callbacks are read once, at construction; run passes them to task.getCallbacks, and
        // only a non-null result is told.
        this.callbacks = task.model.callbacksRef.get();
        this.start = start;
    }

    @Override
    public void run() {
        // The loading flag is cleared even when no callbacks remain.
        task.model.dataStore.setLoading(false);
        BindCallbacks cb = task.getCallbacks(callbacks);
        if (cb != null) {
            cb.finishBindingItems();
        }
        // start is an uptimeMillis value; for example, a start of 1000 and a now of 1250 logs
        // 250ms.
        Logger.debug("Launcher.Model", "bound workspace in " + (SystemClock.uptimeMillis() - start) + "ms");
    }
}
