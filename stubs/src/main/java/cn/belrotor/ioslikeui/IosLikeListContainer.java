// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * A titled group of settings rows (see SettingsItem) with a description under it. The rows sit in
 * a ListView that is as tall as all its rows, so groups stack in the screen's scrolling body. Until
 * the caller sets its own item click listener, a tap on a link row opens its intent and a tap on a
 * switch row flips it.
 */
public class IosLikeListContainer extends LinearLayout {
    private final List<ListEntry> items = new ArrayList<ListEntry>();
    private final TextView titleView;
    private final FrameLayout titleContent;
    private final ListView listView;
    private final TextView descriptionView;
    private final RowAdapter adapter = new RowAdapter();
    private OnToggleChangeListener toggleListener;
    private Drawable noticeImage;

    public IosLikeListContainer(Context context) {
        this(context, false);
    }

    /** With titled, the title line shows from the start, empty until setTitle. */
    public IosLikeListContainer(Context context, boolean titled) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ioslikeui_list_container, this, true);
        setOrientation(VERTICAL);
        titleView = (TextView) findViewById(R.id.ioslikeui_list_title);
        titleView.setVisibility(titled ? VISIBLE : GONE);
        titleContent = (FrameLayout) findViewById(R.id.ioslikeui_list_title_content);
        descriptionView = (TextView) findViewById(R.id.ioslikeui_list_description);
        listView = new ListView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        addView(listView, indexOfChild(descriptionView));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entry = parent.getItemAtPosition(position);
                if (entry instanceof SettingsItem && ((SettingsItem) entry).intent != null) {
                    getContext().startActivity(((SettingsItem) entry).intent);
                } else if (entry instanceof SettingsItem && ((SettingsItem) entry).type == SettingsItem.TYPE_SWITCH) {
                    ((CompoundButton) view.findViewById(R.id.ioslikeui_row_toggle)).toggle();
                }
            }
        });
    }

    public void setItems(List items) {
        this.items.clear();
        addItems(items);
    }

    public void addItems(List items) {
        this.items.addAll(items);
        refresh();
    }

    public void removeItems(List items) {
        this.items.removeAll(items);
        refresh();
    }

    /** Shows the rows again after their entries changed. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    /** Puts the view above the rows, in place of the title. */
    public void setTitleContent(View content) {
        titleContent.removeAllViews();
        titleContent.addView(content);
        titleView.setVisibility(GONE);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.length() == 0 ? GONE : VISIBLE);
    }

    /** Shows the image at the end of each row (a badge), or none for null. */
    public void setNoticeImages(Drawable image) {
        noticeImage = image;
        refresh();
    }

    /** Told when the user flips a switch row, after the row's own callback. */
    public void setOnCheckedChangeListener(OnToggleChangeListener listener) {
        toggleListener = listener;
    }

    private class RowAdapter extends BaseAdapter {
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
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.ioslikeui_list_row, parent, false);
            }
            ListEntry entry = items.get(position);
            TextView title = (TextView) row.findViewById(R.id.ioslikeui_row_title);
            TextView summary = (TextView) row.findViewById(R.id.ioslikeui_row_summary);
            TextView mark = (TextView) row.findViewById(R.id.ioslikeui_row_mark);
            IosLikeToggleButton toggle = (IosLikeToggleButton) row.findViewById(R.id.ioslikeui_row_toggle);
            ImageView notice = (ImageView) row.findViewById(R.id.ioslikeui_row_notice);
            title.setText(entry.getTitle());
            notice.setImageDrawable(noticeImage);
            notice.setVisibility(noticeImage == null ? GONE : VISIBLE);
            SettingsItem item = entry instanceof SettingsItem ? (SettingsItem) entry : null;
            Drawable[] d = item != null && item.drawables != null ? item.drawables : new Drawable[4];
            title.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
            summary.setText(item != null ? item.summary : null);
            int type = item != null ? item.type : SettingsItem.TYPE_LINK;
            summary.setVisibility(item != null && item.summary != null ? VISIBLE : GONE);
            mark.setText(type == SettingsItem.TYPE_CHECK ? "\u2713" : "\u203A");
            mark.setVisibility(type == SettingsItem.TYPE_LINK
                    || type == SettingsItem.TYPE_CHECK && "true".equals(item.value) ? VISIBLE : GONE);
            toggle.setVisibility(type == SettingsItem.TYPE_SWITCH ? VISIBLE : GONE);
            toggle.setOnCheckedChangeListener(null);
            if (type == SettingsItem.TYPE_SWITCH) {
                toggle.setTag(item);
                toggle.setChecked(item.callback != null ? item.callback.switchOn(getContext(), item)
                        : "true".equals(item.value));
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        SettingsItem changed = (SettingsItem) button.getTag();
                        changed.value = String.valueOf(isChecked);
                        if (changed.callback != null) {
                            changed.callback.switchChanged(getContext(), changed, isChecked);
                        }
                        if (toggleListener != null) {
                            toggleListener.onCheckedChanged((IosLikeToggleButton) button, isChecked);
                        }
                    }
                });
            }
            return row;
        }
    }
}
