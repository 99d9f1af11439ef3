/*
 * Binds a list of app entries to checkbox rows and keeps each row's checked state in a parallel
 * list shared with the caller. Each element of items is a Map whose "ResolveInfo" entry supplies
 * the title, icon and package name shown, and checkedStates holds one Boolean per position.
 * getView tags every checkbox with its position and routes its clicks to onClick, which writes the
 * new state back into checkedStates, so a recycled row is always re-checked from the list rather
 * than from its old widget state.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mobi.espier.launcher6.R;

public class AppSelectorAdapter extends BaseAdapter implements OnClickListener {
	
	private List items;
	private Context context;
	private List checkedStates;
	private OnClickListener clickListener;
	
	public AppSelectorAdapter(Activity context, List items, List checkedStates) {
		this.context = context;
		this.items = items;//items is every application
		this.checkedStates = checkedStates;
		this.clickListener = this;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry, as getItemId does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.app_selector_row, null);
			
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.packageView = (TextView) convertView.findViewById(R.id.pkg_name);
			holder.logoView = (ImageView) convertView.findViewById(R.id.app_logo);
			
			// Child views are made non-focusable so they do not take focus away from the list row.
			holder.nameView.setFocusable(false);
			holder.packageView.setFocusable(false);
			holder.logoView.setFocusable(false);
			holder.checkBox.setFocusable(false);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows follow the list's enabled state, so a list disabled by AppLockClickListener also
		// shows disabled checkboxes in rows bound afterwards.
		if (parent.isEnabled()) {
			holder.checkBox.setEnabled(true);
		}else {
			holder.checkBox.setEnabled(false);
		}
		
		// The tag is set on every bind because a recycled row may now stand for a different
		// position.
		holder.checkBox.setTag(position);//store the position of the item corresponding to this checkbox
		holder.checkBox.setOnClickListener(this.clickListener);
		
		ResolveInfo res = (ResolveInfo)((Map) this.items.get(position)).get("ResolveInfo");
		
		final AppListEntry itemInfo = new AppListEntry(res);
		
		holder.nameView.setText(itemInfo.getTitle());
		holder.packageView.setText(res.activityInfo.packageName);
		holder.logoView.setImageBitmap(itemInfo.getIcon());
		
		holder.nameView.setSelected(true);
		
		// The cast requires checkedStates to hold a non-null Boolean at every position below
		// getCount().
		holder.checkBox.setChecked((Boolean) (this.checkedStates.get(position)));
		
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		CheckBox v =(CheckBox) view;
		boolean isChecked = v.isChecked();
		int position = (Integer) v.getTag();

		this.checkedStates.set(position, isChecked);
		
	}

}
