package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items by cell (LauncherModel.relayoutItems).
 */
class ItemCellComparator implements Comparator<ItemInfo> {
    ItemCellComparator(LauncherModel model) {
    }

    @Override
    public int compare(ItemInfo a, ItemInfo b) {
        return Integer.compare(a.getCell(), b.getCell());
    }
}
