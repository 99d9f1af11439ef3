package cn.belrotor.launcher2;

/**
 * Binding has begun: the item store counts as loading until FinishBindingTask.
 */
class BindingStartedTask implements Runnable {
    private final LoaderTask task;

    BindingStartedTask(LoaderTask task, BindCallbacks callbacks) {
        this.task = task;
    }

    @Override
    public void run() {
        // The flag is set when this task runs, not when it is posted.
        task.model.dataStore.setLoading(true);
    }
}
