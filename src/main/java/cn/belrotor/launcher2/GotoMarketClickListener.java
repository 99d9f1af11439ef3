package cn.belrotor.launcher2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The link on the search page of systems too old for the search box: opens this app's store page.
 */
class GotoMarketClickListener implements View.OnClickListener {
    private final Workspace workspace;

    GotoMarketClickListener(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void onClick(View v) {
        // The store page of whatever package this runs in, found through getPackageName().
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + workspace.getContext().getPackageName()));
        // NEW_TASK lets the workspace's context start the activity even if it is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            workspace.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
