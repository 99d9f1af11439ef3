package cn.belrotor.launcher2;

import cn.belrotor.launcher2.cache.IconCache;

/**
 * The hidden items (the garden, container IconCache.CONTAINER_GARDEN). A hidden item is stored
 * unplaced (screen -10), so the garden puts it in its first free cell; an unhidden one goes back
 * to the first free cell of the pages.
 */
class HiddenItems {
    private final Launcher launcher;
    private final Workspace workspace;

    HiddenItems(Launcher launcher, Workspace workspace) {
        this.launcher = launcher;
        this.workspace = workspace;
    }

    void hide(AtomItemInfo item) {
        item.setContainer(IconCache.CONTAINER_GARDEN);
        // The cell is reset too, so no old place stays with the item.
        item.setScreen(-10);
        item.setCell(0);
        // Saved at once, so the database matches the item.
        LauncherModel.saveItemPosition(launcher, item);
    }

    void unhide(AtomItemInfo item) {
        // The page index is in cell[0] and the cell in cell[1]. The stored screen is one past the
        // page, so page 0 gives screen 1.
        int[] cell = workspace.findEmptyCellAfter(0);
        item.setContainer(IconCache.CONTAINER_DESKTOP);
        item.setScreen(cell[0] + 1);
        item.setCell(cell[1]);
        LauncherModel.saveItemPosition(launcher, item);
    }

    int count() {
        return launcher.itemStore.getGroupedItemCount();
    }
}
