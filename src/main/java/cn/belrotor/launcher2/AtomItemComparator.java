package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders the loaded icon items by container, screen and cell, so the first of two items of one
 * app is the one that keeps it (LoaderTask.matchWorkspaceItems).
 */
class AtomItemComparator implements Comparator<AtomItemInfo> {
    private final ItemComparator position = new ItemComparator();

    AtomItemComparator(LoaderTask task) {
    }

    @Override
    public int compare(AtomItemInfo a, AtomItemInfo b) {
        if (a.getContainer() != b.getContainer()) {
            // Higher container ids come first (b before a). Within one container, ItemComparator
            // orders by position.
            return Long.compare(b.getContainer(), a.getContainer());
        }
        return position.compare(a, b);
    }
}
