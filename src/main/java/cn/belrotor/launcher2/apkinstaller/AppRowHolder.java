package cn.belrotor.launcher2.apkinstaller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The views of one installer row and the item it shows; the install button carries it as tag. */
class AppRowHolder {
	ApkItem item;
	ImageView logoView;
	TextView nameView;
	TextView versionView;
	IPhoneButton installButton;
	ProgressBar progressBar;
	LinearLayout infoLayout;
	View rowView;
}
