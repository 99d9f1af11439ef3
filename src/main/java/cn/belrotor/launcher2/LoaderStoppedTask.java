/*
 * Reports a cut-short load to the bound callbacks by passing true to onLoaderFinished; with none
 * bound it does nothing.
 */
package cn.belrotor.launcher2;

/**
 * The load was stopped before it finished.
 */
class LoaderStoppedTask implements Runnable {
    private final LoaderTask task;

    LoaderStoppedTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BindCallbacks cb = task.model.getCallbacks();
        if (cb != null) {
            cb.onLoaderFinished(true);
        }
    }
}
