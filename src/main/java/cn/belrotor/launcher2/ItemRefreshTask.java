package cn.belrotor.launcher2;

/**
 * Has an item's views draw its icon and title again (on the main thread).
 */
class ItemRefreshTask implements Runnable {
    private final AtomItemInfo item;

    ItemRefreshTask(AtomItemInfo item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.setNeedsRefresh(true);
        item.refresh();
    }
}
