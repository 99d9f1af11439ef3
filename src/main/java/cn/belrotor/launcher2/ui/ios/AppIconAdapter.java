/*
 * Lists the activities in IosLikeIconApplicationIconActivity.appIcons. Each row is a recycled
 * TextView that shows the activity's own icon from the package manager in its top drawable slot,
 * sized to the icon manager's box. The count and the rows are read from the activity's list on
 * every call, so the adapter keeps no data of its own.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.espier.launcher6.R;

/**
 * adapter showing the original icon of each application
 */
class AppIconAdapter extends BaseAdapter{
    final IosLikeIconApplicationIconActivity activity;
    private final LayoutInflater inflater;


    /**
     * @param context the Context used to inflate item views
     */
    public AppIconAdapter(IosLikeIconApplicationIconActivity activity,Context context) {
        this.activity = activity;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.appIcons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ResolveInfo; callers look the entry up in appIcons.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        AppIconViewHolder holder = null;
        // A new row is inflated only when no view is offered for reuse. Its holder is kept in the
        // view tag, so later reuse skips findViewById.
        if (v == null) {
            v = inflater.inflate(R.layout.ios_original_icon, null);
            holder = new AppIconViewHolder(this);
            holder.textView = (TextView) v.findViewById(R.id.ios_original_icon);
            v.setTag(holder);
        } else {
            holder = (AppIconViewHolder) v.getTag();
        }
        TextView iconView = holder.textView;
        // Each entry of appIcons must be a ResolveInfo with activityInfo set, or this cast or the
        // next line throws.
        ResolveInfo info = (ResolveInfo) activity.appIcons.get(position);
        ComponentName component = new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name);
        try {
            // A component that no longer resolves throws; its row then shows no icon (a recycled
            // row drops the previous app's).
            Drawable icon = activity.packageManager.getActivityIcon(component);
            if (null != icon) {
                // setCompoundDrawables draws with the bounds as given, so the icon is first given
                // an iconBoxSize square.
                icon.setBounds(0, 0, activity.iconManager.iconBoxSize, activity.iconManager.iconBoxSize);
                iconView.setCompoundDrawables(null, icon, null,
                        null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            iconView.setCompoundDrawables(null, null, null, null);
        }
        return v;
    }


}
