package cn.belrotor.launcher2;

import android.view.View;

/**
 * A view whose children can be dragged and dropped: the pages, the dock and the open folder.
 * Coordinates are in the container's own pixels.
 */
public interface ChildContainer {
    /**
     * DragController also calls this while a drag moves over a container, not only on release.
     */
    boolean acceptDrop(DropTarget source, int x, int y, View dragView, Object dragInfo, int flags);

    void onDrop(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragEnter(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragOver(DropTarget source, int x, int y, View dragView, Object dragInfo);

    void onDragExit(DropTarget source, int x, int y, View dragView, Object dragInfo);

    boolean acceptDragFrom(DropTarget source, View dragView, int flags);

    boolean acceptDragTo(DropTarget source, View dragView, int flags);
}
