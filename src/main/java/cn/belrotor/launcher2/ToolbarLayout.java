package cn.belrotor.launcher2;

import android.content.Context;

/**
 * The dock: one row of slots under the pages (as many as the pages have columns, 6 on tablets).
 */
public class ToolbarLayout extends CellLayout {
    public ToolbarLayout(Context context, LayoutConfig config) {
        super(context, ScreenLayout.cellCountPerPage, ScreenLayout.cellCountPerPage, 1, config);
    }

    /** The one row sits in the middle of the dock's height rather than at the pages' top padding. */
    @Override
    void setConfig(LayoutConfig config) {
        super.setConfig(config);
        // Half the space left beside the cell, so the row is centred, and never negative when the
        // cell is taller. For example, content 120 and cell 96 give 12.
        mTopPadding = Math.max(0, (ScreenLayout.getContentBottom() - mChildHeight) / 2);
    }
}
