/*
 * Sorts the app list in place with one shared comparator; entries of equal rank are compared by
 * title with the default locale's Collator.
 */
package cn.belrotor.launcher2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders the app list: higher rank first (desktop_icon_order, the launcher's own items), then by
 * title.
 */
class AppSorter {
    private static final Collator collator = Collator.getInstance();

    private static final Comparator<AppListEntry> ORDER = new Comparator<AppListEntry>() {
        @Override
        public int compare(AppListEntry a, AppListEntry b) {
            if (a.getRank() != b.getRank()) {
                // The larger rank gets -1, so rank 5 sorts before rank 2.
                return a.getRank() > b.getRank() ? -1 : 1;
            }
            // A null title counts as empty, so the collator never gets null and untitled entries
            // sort ahead of titled ones of equal rank.
            String x = a.getTitle() == null ? "" : a.getTitle();
            String y = b.getTitle() == null ? "" : b.getTitle();
            return collator.compare(x, y);
        }
    };

    static void sort(ArrayList<AppListEntry> apps) {
        Collections.sort(apps, ORDER);
    }
}
