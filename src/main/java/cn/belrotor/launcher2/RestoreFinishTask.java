package cn.belrotor.launcher2;

/**
 * Restore mode, after DeleteWidgetsTask: the deleted widgets leave the item store.
 */
class RestoreFinishTask implements Runnable {
    private final LoaderTask task;

    RestoreFinishTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Every widget in the store is removed, whatever its page.
        for (ItemInfo widget : task.model.dataStore.getWidgets()) {
            task.model.dataStore.removeItem(widget);
        }
    }
}
