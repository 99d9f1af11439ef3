package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.espier.launcher6.R;

/**
 * Adapter over a list of NoticeItem objects; each row shows the image, title and content, and read
 * rows are drawn in gray.
 */
public class PushMessageAdapter extends BaseAdapter {
	private Context context;
	private List messages;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public PushMessageAdapter(Context context, List messages) {
		super();
		this.context = context;
		this.messages = messages;

		// 布局装载器对象
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 新建一个imageload对象
		imageLoader = new ImageLoader(this.context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 一个view表示列表中的一项
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated only when no recycled view is passed in; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.push_msg_row, null);

			holder = new ViewHolder(this);
			holder.image = (ImageView) convertView
					.findViewById(R.id.notice_image);
			holder.title = (TextView) convertView.findViewById(R.id.notice_title);
			holder.content = (TextView) convertView.findViewById(R.id.notice_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image is loaded only when the notice has a URL. The URL is set as the view's tag
		// before display is called; without one, a reused row drops its picture and pending load.
		String image = ((NoticeItem) messages.get(position)).getIconUrl();
		if (image != null) {
			holder.image.setTag(image);
			imageLoader.display(image, holder.image);
		} else {
			imageLoader.imageViews.remove(holder.image);
			holder.image.setImageDrawable(null);
		}
		// A read flag of "1" means read and shows gray text; any other value shows black text. The
		// flag must not be null here.
		if (((NoticeItem) messages.get(position)).getReadFlag().equals("1")) {
			holder.content.setTextColor(Color.GRAY);
			holder.title.setTextColor(Color.GRAY);
		} else {
			holder.content.setTextColor(Color.BLACK);
			holder.title.setTextColor(Color.BLACK);
		}

		holder.content.setText(((NoticeItem) messages.get(position)).getDescription());
		holder.title.setText(((NoticeItem) messages.get(position)).getTitle());
		
		//标题只显示一行
		holder.title.setSingleLine(true);
		
		return convertView;
	}

}
