package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Orders a list of SortableItem in place (FolderSort, ShortcutSort).
 */
public interface ItemSorter {
    void sort(ArrayList items);
}
