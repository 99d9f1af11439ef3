package cn.belrotor.launcher2;

import java.util.Comparator;

/**
 * Orders items by screen (LauncherModel.relayoutItems).
 */
class ItemScreenComparator implements Comparator<ItemInfo> {
    ItemScreenComparator(LauncherModel model) {
    }

    @Override
    public int compare(ItemInfo a, ItemInfo b) {
        return Integer.compare(a.getScreen(), b.getScreen());
    }
}
