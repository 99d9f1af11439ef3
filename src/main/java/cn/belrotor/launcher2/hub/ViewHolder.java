package cn.belrotor.launcher2.hub;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one PushMessageAdapter row, kept in the row's tag.
 */
class ViewHolder {
	final PushMessageAdapter adapter;
	ImageView image;
	TextView title;
	TextView content;

	/**
	 * image, title and content are set after construction, not here.
	 */
	ViewHolder(PushMessageAdapter adapter) {
		this.adapter = adapter;
	}
}
