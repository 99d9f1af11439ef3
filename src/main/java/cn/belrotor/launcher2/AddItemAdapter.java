/*
 * Backs the add-item dialog's list with four fixed rows. getItem returns a row's string as text
 * read from the launcher, getView sets the same resource id on the row's TextView, and a row's id
 * is its position, so a click handler can pick the action from the position alone.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.espier.launcher6.R;

/**
 * The rows of the add-item dialog, in the order AddItemDialogHelper.onClick reads them: shortcut,
 * widget, applications, wallpaper.
 */
class AddItemAdapter extends BaseAdapter {
    private static final int[] ROWS = { R.string.add_item_shortcut, R.string.add_item_widget,
            R.string.add_item_applications, R.string.add_item_wallpaper };
    private final Launcher launcher;

    AddItemAdapter(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public int getCount() {
        return ROWS.length;
    }

    @Override
    public Object getItem(int position) {
        return launcher.getString(ROWS[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled view already has the layout and just gets new
        // text.
        if (convertView == null) {
            convertView = launcher.inflater.inflate(R.layout.browser_shortcut_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_text)).setText(ROWS[position]);
        return convertView;
    }
}
