/*
 * Sorts a list in place with one comparator: folders come before everything else, folders are
 * ordered among themselves by the collator on their sort keys, and other items by getOrder.
 */
package cn.belrotor.launcher2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Icon sort with folders first: folders by title, then the other items in their kept order.
 */
public class FolderSort implements ItemSorter {
    /**
     * Made once, at class load, for the default locale.
     */
    private static final Collator collator = Collator.getInstance();

    @Override
    public void sort(ArrayList items) {
        // The raw list must hold SortableItem elements, or the cast inside compare fails;
        // Collections.sort is stable, so items that compare equal keep their places.
        Collections.sort(items, new Comparator<SortableItem>() {
            @Override
            public int compare(SortableItem a, SortableItem b) {
                boolean fa = a instanceof FolderInfo;
                boolean fb = b instanceof FolderInfo;
                if (fa != fb) {
                    // A folder against a shortcut gives -1, and a shortcut against a folder gives
                    // 1.
                    return fa ? -1 : 1;
                }
                return fa ? collator.compare(a.getSortKey(), b.getSortKey())
                        : Integer.compare(a.getOrder(), b.getOrder());
            }
        });
    }
}
