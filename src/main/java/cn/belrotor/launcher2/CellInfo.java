package cn.belrotor.launcher2;

/**
 * A place on the workspace: screen (1 on for pages) and the packed cell index in cellX.
 */
public class CellInfo {
    public int screen;
    public int cellX;
    /**
     * This is -1 until set. The cell itself is packed in cellX.
     */
    public int cellY = -1;
}
