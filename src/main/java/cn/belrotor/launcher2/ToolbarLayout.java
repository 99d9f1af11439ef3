package cn.belrotor.launcher2;

import android.content.Context;

/**
 * The dock: one row of hotseat slots under the pages.
 */
public class ToolbarLayout extends CellLayout {
    public ToolbarLayout(Context context, LayoutConfig config) {
        super(context, Math.max(ScreenLayout.hotseatCount, Launcher.cellCountX),
                Math.max(ScreenLayout.hotseatCount, Launcher.cellCountX), 1, config);
    }
}
