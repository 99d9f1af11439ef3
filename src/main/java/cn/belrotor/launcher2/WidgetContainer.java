package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The widget page of the workspace (screen -1): pages of widgets (WidgetGroupContainer) or one
 * scrolling list (WidgetScrollContainer).
 */
public interface WidgetContainer {
    /** Whether the widget page is shown. */
    boolean isVisibleToUser();

    /** Updates the page dots for the widget pages. */
    void notifyDragMoved();

    /** Drops the dragged widget and ends the drag. */
    void restoreDrag();

    /** Writes the moved widgets' places to the database. */
    void saveWidgetInfo();

    /** Releases the scroll lock taken for a drop. */
    void endDrag();

    /** Starts dragging v. */
    void finishDrop(View v);

    /** Takes a removed widget view off its page. */
    void addWidgetToLayout(View v);

    /** Places a new widget at the first free spot; false when there is none. */
    boolean addAppWidget(AppWidgetHostView view, int minWidth, int minHeight, LauncherAppWidgetInfo info);

    /** Places a widget at a stored cell and page (screen id). */
    void addWidget(View view, int cellX, int cellY, int spanX, int spanY, int screen, boolean animate);

    int findFreeSpot(int[] cell, int[] span, int startPage);

    void setTextStyle(int color, float ratio);

    void refreshCellViews();

    ViewGroup getWidgetLayout();

    int getCellWidth();

    int getCellHeight();

    int getPageCount();

    void setSearchViewVisible(boolean visible);

    void setSlideOutSideContainer(boolean flag);

    boolean isDragging();

    void setOnLongClickListener(View.OnLongClickListener l);

    void setPadding(int left, int top, int right, int bottom);

    void cancelLongPress();

    void setVisibility(int visibility);

    /** A widget's place: screen id, cell and span in widget cells. */
    class WidgetLayoutParams extends ViewGroup.LayoutParams {
        public int screen;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        /** Moved since the last save. */
        public boolean dirty;
        /** Top of the widget in pixels, set by its layout. */
        public int originalCellY;

        public WidgetLayoutParams(int screen, int cellX, int cellY, int spanX, int spanY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.screen = screen;
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    /** Which widget cells are taken. */
    class CellGrid {
        private final boolean[][] taken;

        public CellGrid(int columns, int rows) {
            taken = new boolean[columns][rows];
        }

        public void markOccupied(int x, int y, int spanX, int spanY) {
            mark(x, y, spanX, spanY, true);
        }

        public void markFree(int x, int y, int spanX, int spanY) {
            mark(x, y, spanX, spanY, false);
        }

        private void mark(int x, int y, int spanX, int spanY, boolean value) {
            for (int i = Math.max(0, x); i < Math.min(taken.length, x + spanX); i++) {
                for (int j = Math.max(0, y); j < Math.min(taken[i].length, y + spanY); j++) {
                    taken[i][j] = value;
                }
            }
        }

        private boolean fits(int x, int y, int spanX, int spanY) {
            if (x < 0 || y < 0 || x + spanX > taken.length || y + spanY > taken[0].length) {
                return false;
            }
            for (int i = x; i < x + spanX; i++) {
                for (int j = y; j < y + spanY; j++) {
                    if (taken[i][j]) {
                        return false;
                    }
                }
            }
            return true;
        }

        /** The first free area of the span from (x, y) on in reading order, else {-1, -1}. */
        public int[] findFreeSpot(int x, int y, int spanX, int spanY) {
            int columns = taken.length;
            int start = Math.max(0, y) * columns + Math.max(0, Math.min(x, columns - 1));
            int cells = columns * taken[0].length;
            for (int k = 0; k < cells; k++) {
                int index = (start + k) % cells;
                if (fits(index % columns, index / columns, spanX, spanY)) {
                    return new int[] { index % columns, index / columns };
                }
            }
            return new int[] { -1, -1 };
        }

        /** The cell itself when it lies in the grid, else {-1, -1}. */
        public int[] resolveCell(int x, int y) {
            if (x < 0 || y < 0 || x >= taken.length || y >= taken[0].length) {
                return new int[] { -1, -1 };
            }
            return new int[] { x, y };
        }
    }
}
