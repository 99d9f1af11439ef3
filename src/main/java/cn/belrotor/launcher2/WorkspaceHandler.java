package cn.belrotor.launcher2;

import android.os.Message;
import android.view.View;

import cn.belrotor.fmquicksearch.ui.SearchView;

import mobi.espier.launcher6.R;

/**
 * Runs workspace messages. The owner may already be gone.
 */
class WorkspaceHandler extends cn.belrotor.launcher2.util.ActivityHandler {

    public WorkspaceHandler(Workspace workspace) {
        super(workspace);
    }

    @Override
    public void handleMessage(Message msg) {
        Workspace workspace = (Workspace)getOwner();
        if (workspace == null) {
            super.handleMessage(msg);
            return;
        }

        switch (msg.what) {
            // Rebuilds the search view unless it is already a SearchView, and keeps it hidden
            // if the old one was hidden.
            case Workspace.MSG_SEARCH_READY: {
                // recreate the search view
                if (workspace.searchView != null) {
                    if (workspace.searchView instanceof SearchView) {
                        return;
                    }
                }

                boolean visible = workspace.searchView == null
                        || workspace.searchView.getVisibility() == View.VISIBLE;
                if (workspace.searchView != null) {
                    workspace.removeView(workspace.searchView);
                }

                workspace.searchView = workspace.launcher.inflater.inflate(R.layout.search_view, workspace, false);

                if(!visible) {
                    workspace.searchView.setVisibility(View.GONE);
                }
                // Index 0 keeps the search view below the other workspace children.
                workspace.addView(workspace.searchView, 0);
                SearchView searchView = (SearchView) workspace.searchView;
                searchView.setLauncher(workspace.launcher);
            }
            break;

            // Removes the view from its CellLayout and rearranges the remaining cells.
            case Workspace.MSG_REMOVE_FOLDER_VIEW: {
                // remove the given view from its cell layout
                View view = (View) msg.obj;
                if (view != null) {
                    CellLayout cellLayout = (CellLayout) view.getParent();
                    if (cellLayout != null) {
                        cellLayout.removeChildView(view);
                        cellLayout.arrangeAll();
                    }
                }
            }
            break;

            // Dispatches only while a drag is active and the launcher is not busy. An update
            // is marked pending either way.
            case Workspace.MSG_TILT_SCROLL: {
                DragController controller = DragController.getInstance();
                if (controller.active && !workspace.launcher.isBusy()) {
                    controller.dispatchTo(msg.arg1);
                    workspace.sensorArmed = true;
                } else {
                    workspace.sensorArmed = true;
                }
            }
            break;

            case Workspace.MSG_SCROLL_UPDATE: {
                if(!workspace.isIdleAtPage()) {
                    workspace.scheduleUpdate();
                }
            }
            break;

            case Workspace.MSG_REFRESH_ITEMS:
                // Flushes only when arg1 matches the current pendingItemCount, so a stale message
                // does nothing.
                if (msg.arg1 == workspace.pendingItemCount) {
                    workspace.refreshItems(workspace.pendingItems);
                    workspace.pendingItems.clear();
                }
                break;
        }

        super.handleMessage(msg);
    }
}
