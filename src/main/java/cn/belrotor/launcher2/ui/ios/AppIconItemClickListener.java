/*
 * Turns a tapped grid cell into a result for the caller. The ResolveInfo at that position gives
 * the package and class name, which are flattened into one string, put on the activity's own
 * intent and returned with RESULT_OK before the screen finishes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an application icon returns its component as "application_icon_key" and closes the
 * grid.
 */
class AppIconItemClickListener implements AdapterView.OnItemClickListener {
    private final IosLikeIconApplicationIconActivity activity;

    AppIconItemClickListener(IosLikeIconApplicationIconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes appIcons directly, so the adapter must show that list in the
        // same order.
        ResolveInfo info = (ResolveInfo) activity.appIcons.get(position);
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        // flattenToString yields the "package/class" form, which the receiver can turn back into a
        // component with ComponentName.unflattenFromString.
        activity.intent.putExtra("application_icon_key", component.flattenToString());
        activity.setResult(Activity.RESULT_OK, activity.intent);
        activity.finish();
    }
}
