/*
 * Adapter that lists ResolveInfo entries as text rows labelled with each application's name and
 * icon, reusing the browser shortcut row layout. Rows are recycled through an AppViewHolder kept
 * in the view tag. measureTotalHeight measures one row and multiplies by the item count.
 */
package cn.belrotor.launcher2;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.espier.launcher6.R;

class ResolveInfoAdapter extends BaseAdapter {

    final Launcher launcher;
    /**
     * Fetched once in the constructor and used for every label and icon load.
     */
    PackageManager packageManager;
    /**
     * Raw list; getView casts each element to ResolveInfo.
     */
    List items;

    public ResolveInfoAdapter(Launcher launcher, List items) {
        super();
        packageManager = launcher.getPackageManager();
        this.launcher = launcher;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            convertView = launcher.inflater.inflate(R.layout.browser_shortcut_item, null);

            holder = new AppViewHolder(this);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        // The label and icon come from the application info, not the activity, so two activities
        // of one app show the same name and icon.
        ResolveInfo resolveInfo = (ResolveInfo) this.items.get(position);
        holder.text.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager));

        // The icon is reloaded from the package manager on every getView call; nothing is cached.
        Drawable icon = resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager);
        // Icon edge is twice the text size, e.g. 20px text gives a 40x40 icon.
        int iconSize = (int) (2 * holder.text.getTextSize());
        icon.setBounds(0, 0, iconSize, iconSize);
        holder.text.setCompoundDrawables(icon, null, null, null);
        return convertView;
    }

    /**
     * Row 0's measured height times the item count; it needs at least one item, since getView(0)
     * reads items.get(0).
     */
    public int measureTotalHeight() {
        View item = getView(0, null, null);
        item.measure(0, 0);
        return item.getMeasuredHeight() * items.size();
    }
}
