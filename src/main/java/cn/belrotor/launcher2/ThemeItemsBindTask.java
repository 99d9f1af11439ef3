package cn.belrotor.launcher2;

/**
 * After a theme change (main thread): every icon item is drawn again.
 */
class ThemeItemsBindTask implements Runnable {
    private final LoaderTask task;

    ThemeItemsBindTask(LoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (AtomItemInfo item : task.model.dataStore.getAtomItems()) {
            // Every icon item redraws, whatever its page.
            item.refresh();
        }
    }
}
