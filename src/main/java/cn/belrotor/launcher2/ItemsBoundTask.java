package cn.belrotor.launcher2;

/**
 * All batches are bound: the store's items are loaded.
 */
class ItemsBoundTask implements Runnable {
    private final LoaderTask task;

    ItemsBoundTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.model.dataStore.setLoaded(true);
    }
}
