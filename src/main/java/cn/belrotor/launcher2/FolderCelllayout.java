package cn.belrotor.launcher2;

import android.content.Context;

/**
 * One page of an open folder: FolderInfo.folderCellLimit items in rows as wide as a workspace page.
 */
public class FolderCelllayout extends CellLayout {
    public FolderCelllayout(Context context, LayoutConfig config) {
        // Rows round up. With 9 cells and 4 columns, (9 + 3) / 4 = 3 rows.
        super(context, FolderInfo.folderCellLimit, Launcher.cellCountX,
                (FolderInfo.folderCellLimit + Launcher.cellCountX - 1) / Launcher.cellCountX, config);
    }
}
