package cn.belrotor.launcher2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Icon sort by name: every item in alphabetical order of its title.
 */
public class ShortcutSort implements ItemSorter {
    /**
     * Uses the default locale's collator, taken once, so titles compare by that language's rules,
     * not by char codes.
     */
    private static final Collator collator = Collator.getInstance();

    @Override
    public void sort(ArrayList items) {
        Collections.sort(items, new Comparator<SortableItem>() {
            @Override
            public int compare(SortableItem a, SortableItem b) {
                // Only the sort key is used here; order numbers play no part.
                return collator.compare(a.getSortKey(), b.getSortKey());
            }
        });
    }
}
