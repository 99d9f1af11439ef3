package cn.belrotor.launcher2;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a dragged icon with the finger: the containers under the finger are told of the drag,
 * the icon is reordered inside its layout or moved into another one, and on release it is
 * dropped and the changed positions are saved.
 */
public class DragController {
    public static final int FLAG_DEFAULT = 1;
    public static final int FLAG_SPREAD = 2;
    /**
     * There is one controller for the process, made on first use.
     */
    private static DragController instance;

    /** True from startDrag until the drop. */
    public boolean active;
    private View dragView;
    private View dragged;
    private Object dragInfo;
    private int flags;
    private View dropTarget;
    private ChildContainer lastTarget;
    private Bitmap dragBitmap;
    private int state;

    public static DragController getInstance() {
        if (instance == null) {
            instance = new DragController();
        }
        return instance;
    }

    /** The view under the finger; cleared before the release is handed on. */
    public void setDragView(View view) {
        dragView = view;
    }

    public View getDragView() {
        return dragView;
    }

    /** A container that takes the drag whatever is under the finger; null to follow the finger. */
    public void setDropTarget(View target) {
        dropTarget = target;
    }

    /** The bitmap shown for a drag over a folder, null for the icon itself. */
    public void setDragBitmap(Bitmap bitmap) {
        dragBitmap = bitmap;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Starts dragging view out of its layout; x and y are its place in that layout. */
    public void startDrag(View view, CellLayout source, int x, int y, Object info, int flags) {
        dragView = view;
        // dragged keeps the drag going even after setDragView clears dragView.
        dragged = view;
        dragInfo = info;
        this.flags = flags;
        active = true;
        // The source counts as entered, so the first move onto another container exits it.
        lastTarget = source;
        source.onDragEnter(source, x, y, view, info);
    }

    /**
     * Hands one touch event of the drag on. The event's point plus offsetX, offsetY is in the
     * coordinates of the container's parent.
     */
    public void handleTouch(ChildContainer container, MotionEvent ev, int offsetX, int offsetY,
            boolean fromParent) {
        // Events outside a drag, or after the drop, are ignored.
        if (!active || dragged == null) {
            return;
        }
        // A set drop target overrides the container under the finger. With neither, the last
        // container entered takes the event.
        ChildContainer target = dropTarget instanceof ChildContainer ? (ChildContainer) dropTarget : container;
        if (target == null) {
            target = lastTarget;
        }
        View targetView = (View) target;
        // These are target coordinates. For example, event x 30 with offset 200 and target left
        // 180 gives x 50. Adding scrollY gives content coordinates in a scrolled container.
        int x = (int) ev.getX() + offsetX - targetView.getLeft();
        int y = (int) ev.getY() + offsetY - targetView.getTop() + targetView.getScrollY();
        // This is the layout the view is in now. It changes when the view moves into another
        // layout.
        CellLayout layout = (CellLayout) dragged.getParent();
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE) {
            if (target != lastTarget) {
                // The old container is exited before the new one is entered.
                lastTarget.onDragExit(layout, x, y, dragged, dragInfo);
                target.onDragEnter(layout, x, y, dragged, dragInfo);
                lastTarget = target;
            }
            // The view moves only into a layout with room. A full layout just gets onDragOver and
            // acceptDrop below.
            if (target instanceof CellLayout && target != layout && !((CellLayout) target).isFull()) {
                CellLayout to = (CellLayout) target;
                to.moveChildFromLayout(layout, dragged, to.pointToNearestCell(x, y));
                layout = to;
            }
            if (target == layout) {
                // This centres the view under the finger. For example, x 100 with width 80 puts
                // its left edge at 60.
                layout.setChildCell(dragged, x - dragged.getWidth() / 2, y - dragged.getHeight() / 2);
                layout.onDragOver(layout, x, y, dragged, dragInfo);
                int from = layout.getCellIndex(dragged);
                int over = layout.pointToNearestCell(x, y);
                // Hover bits in mask 3 ask for a reorder, the bit with value 4 for a fold. A point
                // past the last icon does neither.
                if ((layout.mLastHoverCell[1] & 3) != 0 && over != from && over < layout.getCellChildCount()) {
                    layout.reorderChild(from, over);
                    layout.arrangeAll();
                } else if ((layout.mLastHoverCell[1] & 4) != 0 && over != from && over < layout.getCellChildCount()
                        && layout.mHoverView == null && layout.getParent() instanceof Workspace) {
                    // Over the middle of an icon on a page: it folds to take the drop as a folder.
                    layout.mHoverView = (BubbleTextView) layout.getCellView(over);
                    // Only one icon folds at a time, since mHoverView must be null. It is cleared
                    // at the drop.
                    layout.mHoverView.foldIcon();
                }
            } else {
                target.onDragOver(layout, x, y, dragged, dragInfo);
                // An open folder takes the view in, or lets it out onto the page, as it is dragged over.
                target.acceptDrop(layout, x, y, dragged, dragInfo, flags);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Another container gets the drop only if it accepts it. Otherwise the view's own
            // layout takes it, so the view always lands somewhere.
            if (target != layout && target.acceptDrop(layout, x, y, dragged, dragInfo, flags)) {
                target.onDrop(layout, x, y, dragged, dragInfo);
            } else {
                layout.onDrop(layout, x, y, dragged, dragInfo);
            }
            // This is cleared after onDrop, so the next drag starts with no folded icon.
            layout.mHoverView = null;
            active = false;
            dragged = null;
            dropTarget = null;
            dragBitmap = null;
            // Positions are saved only for pages, not for the dock or a folder.
            if (layout.getParent() instanceof Workspace) {
                ((Workspace) layout.getParent()).saveAllItemPositions(false);
                // The drag kept the pages from the search and widget pages: lift that again.
                ((Workspace) layout.getParent()).resetMinScreen();
            }
        }
    }

    /** Tilt or edge scrolling during a drag: moves the pages one step in direction. */
    public void dispatchTo(int direction) {
        // Only a view on a workspace page scrolls the pages. Drags in the dock or a folder do not.
        if (active && dragged != null && dragged.getParent() instanceof CellLayout
                && dragged.getParent().getParent() instanceof Workspace) {
            CellLayout layout = (CellLayout) dragged.getParent();
            ((Workspace) layout.getParent()).scrollToAdjacent(layout, direction);
        }
    }
}
