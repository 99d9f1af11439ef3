/*
 * Turns the shared ApkItem list into rows, using a cached holder per row view. Each row shows a
 * name, either a version-and-size line or a comment, an icon, an alternating background, and an
 * install button whose state depends on whether the item is installed or downloading. The button
 * gets the activity's click listener and carries the holder as its tag, which is how onClick finds
 * the item.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mobi.espier.launcher6.R;

public class ApkInstallAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Same list object the activity and load task use; outside changes appear only after
	 * notifyDataSetChanged.
	 */
	private List items;

	private View.OnClickListener clickListener;

	private Drawable placeholderIcon;

	public ApkInstallAdapter(Activity context, List items,
			View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;

		Resources res = context.getResources();
		placeholderIcon = res.getDrawable(R.drawable.icon_placeholder);
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the ApkItem.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppRowHolder holder;
		// A new view is inflated only when none is recycled; its child views are cached in an
		// AppRowHolder set as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apk_install_row, null);

			holder = new AppRowHolder();
			holder.logoView = (ImageView) convertView.findViewById(R.id.app_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.versionView = (TextView) convertView.findViewById(R.id.app_ver);
			holder.installButton = (IPhoneButton) convertView
					.findViewById(R.id.btn_install);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.app_infos);

			holder.rowView = convertView.findViewById(R.id.app_row);

			holder.logoView.setFocusable(false);
			holder.nameView.setFocusable(false);
			holder.versionView.setFocusable(false);
			holder.progressBar.setFocusable(false);
			holder.installButton.setFocusable(true);
			convertView.setTag(holder);
		} else {

			holder = (AppRowHolder) convertView.getTag();
		}

		bindView(holder, position);

		return convertView;
	}

	private void bindView(AppRowHolder holder, int position) {
		// Rows outside the list, or a missing holder or list, are left unbound.
		if (holder == null || items == null || position < 0
				|| position > items.size()) {
			return;
		}

		ApkItem item = (ApkItem) items.get(position);
		if (item != null) {
			Resources res = context.getResources();
			holder.item = item;

			holder.nameView.setText(item.getName());

			holder.nameView.setSelected(true);

			String comment = item.getComment();

			if (comment == null) {
				// Size is shifted right by 10 to turn bytes into KB: 5,242,880 bytes becomes 5120
				// KB, which formats as "5.00 MB".
				holder.versionView.setText(String.format("%s: %d \t\t%s: %s",
						res.getString(R.string.apkinstaller_version),
						item.getVersionCode(),
						res.getString(R.string.apkinstaller_szie),
						formatSize(item.getSize() >> 10)
				));
			} else {
				holder.versionView.setText(comment);
			}

			if (item.getIcon() != null) {
				holder.logoView.setImageDrawable(item.getIcon());

			} else {
				holder.logoView.setImageDrawable(placeholderIcon);

			}

			// Even and odd positions get different background colors to stripe the list.
			if (position % 2 == 0) {
				holder.rowView.setBackgroundResource(R.color.iphone_list_row_1_color);
			} else {
				holder.rowView.setBackgroundResource(R.color.iphone_list_row_2_color);
			}

			if (item.isInstalled()) {
				holder.installButton.setEnabled(false);
				holder.installButton.setText(R.string.apkinstaller_installed);

			} else {

				holder.installButton.setEnabled(true);
				holder.installButton.setText(R.string.apkinstaller_install);

			}

			// This runs after the install text is set, so a downloading row's button text is
			// replaced with cancel and the progress bar takes the place of the info block.
			if (item instanceof DownloadableApk && ((DownloadableApk) item).isDownloading()) {
				DownloadableApk downloadItem = (DownloadableApk) item;
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.infoLayout.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress(downloadItem.getProgress());
				holder.installButton.setText(R.string.cancel);

			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.infoLayout.setVisibility(View.VISIBLE);
			}

			if (clickListener != null) {
				holder.installButton.setOnClickListener(clickListener);
				// The holder is tagged onto the button so the click listener can reach the bound
				// item.
				holder.installButton.setTag(holder);
			}

		}
	}

	/**
	 * Takes a size in KB. For example, 512 gives "512 KB", 2048 gives "2.00 MB", and 1048576 or
	 * more is shown in GB.
	 */
	private String formatSize(long kSize) {
		final long mSize = 1024; // 1M = 1024K
		final long gSize = 1024 * mSize; // 1G = 1024M
		if (kSize >= gSize) {
			return String.format("%.02f GB", (float) kSize / gSize);
		} else if (kSize >= mSize && kSize < gSize) {
			return String.format("%.02f MB", (float) kSize / mSize);
		} else {
			return String.format("%d KB", kSize);
		}
	}

}
