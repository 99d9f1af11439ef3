/*
 * Extends a SimpleAdapter list with extraCount trailing rows, one per entry of extraIcons, each
 * inflated from extraLayoutId and showing its icon in R.id.logo. footerTag marks those rows so
 * recycled views never cross between data rows and extra rows.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import mobi.espier.launcher6.R;

class HiddenAppAdapter extends SimpleAdapter {
	final HiddenAppSetting setting;
	private Object footerTag = new Object();
	private int extraCount;
	private int[] extraIcons;
	private int extraLayoutId;
	private LayoutInflater inflater;
	
	public HiddenAppAdapter(HiddenAppSetting setting, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int[] extraIcons, int extraLayoutId) {
		super(context, data, resource, from, to);
		
		this.setting = setting;
		this.extraCount = extraIcons.length;
		this.extraIcons = extraIcons;
		this.extraLayoutId = extraLayoutId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// With 5 data rows and 2 extras the count is 7, and position 6 shows extraIcons[1].
		return super.getCount() + extraCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int count = super.getCount();
		if (position >= count) {
			if (convertView == null || convertView.getTag() != footerTag) {
				convertView = inflater.inflate(extraLayoutId, parent, false);
				convertView.setTag(footerTag);
			}
			
			ImageView logoView = (ImageView) convertView.findViewById(R.id.logo);
			if (logoView != null) logoView.setImageResource(extraIcons[position - count]);
		}
		else {
			// A recycled extra row is discarded so that SimpleAdapter inflates a proper data row.
			if (convertView != null && convertView.getTag() == footerTag) convertView = null;
			convertView = super.getView(position, convertView, parent);
		}
		
		return convertView;
	}
}
