package cn.belrotor.launcher2;

import android.content.Context;

/**
 * The dock: one row of slots under the pages (as many as the pages have columns, 6 on tablets).
 */
public class ToolbarLayout extends CellLayout {
    public ToolbarLayout(Context context, LayoutConfig config) {
        super(context, ScreenLayout.cellCountPerPage, ScreenLayout.cellCountPerPage, 1, config);
    }
}
