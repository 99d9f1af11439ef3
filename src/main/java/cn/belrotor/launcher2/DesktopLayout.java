package cn.belrotor.launcher2;

import android.content.Context;

/**
 * One page of the workspace: a grid of Launcher.cellCountX by cellCountY icons.
 */
public class DesktopLayout extends CellLayout {
    public DesktopLayout(Context context, LayoutConfig config) {
        // Capacity is the whole grid. For example, 4 by 4 gives 16 cells. The sizes are read once,
        // at construction.
        super(context, Launcher.cellCountX * Launcher.cellCountY, Launcher.cellCountX,
                Launcher.cellCountY, config);
    }
}
