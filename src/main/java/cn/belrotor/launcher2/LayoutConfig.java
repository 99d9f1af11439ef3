package cn.belrotor.launcher2;

/**
 * Cell metrics of a page grid: ScreenLayout fills them and every CellLayout, the folder and the
 * garden lay their icons out by them. Sizes are in pixels.
 */
public class LayoutConfig {
    public int cellWidth;
    public int cellHeight;
    public int childWidth;
    public int childHeight;
    public int maxCells;
    public int offsetX;
    public int offsetY;
    public int leftPadding;
    public int topPadding;
    public int iconPadding;
    public int widthGap;
    public int heightGap;
    public int cellStrideX;
    public int cellStrideY;

    private int[] values() {
        return new int[] { cellWidth, cellHeight, childWidth, childHeight, maxCells, offsetX, offsetY,
                leftPadding, topPadding, iconPadding, widthGap, heightGap, cellStrideX, cellStrideY };
    }

    public void copyFrom(LayoutConfig o) {
        cellWidth = o.cellWidth;
        cellHeight = o.cellHeight;
        childWidth = o.childWidth;
        childHeight = o.childHeight;
        maxCells = o.maxCells;
        offsetX = o.offsetX;
        offsetY = o.offsetY;
        leftPadding = o.leftPadding;
        topPadding = o.topPadding;
        iconPadding = o.iconPadding;
        widthGap = o.widthGap;
        heightGap = o.heightGap;
        cellStrideX = o.cellStrideX;
        cellStrideY = o.cellStrideY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LayoutConfig && java.util.Arrays.equals(values(), ((LayoutConfig) o).values());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(values());
    }
}
