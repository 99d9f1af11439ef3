package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items by screen, then cell.
 */
public class ItemComparator implements Comparator {
    public ItemComparator() {
    }

    /** The owner only says who sorts; the order is the same. */
    public ItemComparator(Object owner) {
    }

    @Override
    public int compare(Object a, Object b) {
        ItemInfo x = (ItemInfo) a;
        ItemInfo y = (ItemInfo) b;
        if (x.getScreen() != y.getScreen()) {
            return x.getScreen() < y.getScreen() ? -1 : 1;
        }
        return x.getCell() < y.getCell() ? -1 : (x.getCell() == y.getCell() ? 0 : 1);
    }
}
