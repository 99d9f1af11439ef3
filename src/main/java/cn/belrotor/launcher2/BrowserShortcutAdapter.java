/*
 * Adapter that shows ShortcutItem entries as single text rows, each with its icon drawn left of
 * the title. getView reuses recycled rows through an ItemViewHolder stored in the view's tag.
 * measureTotalHeight measures one row and multiplies by the item count.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.espier.launcher6.R;

class BrowserShortcutAdapter extends BaseAdapter {

    final Launcher launcher;
    /**
     * Raw list; getView casts every element to ShortcutItem, so any other element type fails at
     * display time.
     */
    List items;

    public BrowserShortcutAdapter(Launcher launcher, List items) {
        super();
        this.launcher = launcher;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A row view is inflated only when none is recycled; the holder saves a findViewById on
        // each reuse.
        if (convertView == null) {
            convertView = launcher.inflater.inflate(R.layout.browser_shortcut_item, null);

            holder = new ItemViewHolder(this);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.text.setText(((ShortcutItem) this.items.get(position)).title);
        // Icon edge is twice the text size, e.g. 16px text gives a 32x32 icon bound before it is
        // set as the left drawable.
        int iconSize = (int) (2 * holder.text.getTextSize());
        ((ShortcutItem) this.items.get(position)).icon.setBounds(0, 0, iconSize, iconSize);
        holder.text.setCompoundDrawables(((ShortcutItem) this.items.get(position)).icon, null, null, null);

        return convertView;
    }

    /**
     * Assumes every row has the height of row 0, measured with unspecified specs; it needs at
     * least one item, since getView(0) reads items.get(0).
     */
    public int measureTotalHeight() {
        View item = getView(0, null, null);
        item.measure(0, 0);
        return item.getMeasuredHeight() * this.items.size();
    }

}
