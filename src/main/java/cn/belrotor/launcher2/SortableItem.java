package cn.belrotor.launcher2;

/**
 * An item an ItemSorter can order: by its order number, then its sort key.
 */
public interface SortableItem {
    int getOrder();

    void setOrder(int order);

    String getSortKey();
}
