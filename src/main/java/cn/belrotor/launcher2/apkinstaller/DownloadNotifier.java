/*
 * Builds a download notification with a custom progress layout that opens the given activity when
 * tapped. show() must run before setProgress or setProgressWithText, because both write into the
 * contentView it creates. show() only builds the notification; it is not posted to the manager
 * here. cancel removes whatever is posted under a fixed notification ID.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.espier.launcher6.R;

/**
 * 下载notifier
 * 
 */
public class DownloadNotifier {

	public NotificationManager manager;
	private final Class activityClass;
	public Notification notification;
	private final Context context;

	public DownloadNotifier(Context context, Class activityClass) {
		this.manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.activityClass = activityClass;
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		notification = new Notification(R.drawable.icon, "Download",
				System.currentTimeMillis());

		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notify_download_progress);

		// FLAG_NO_CLEAR keeps the notification from being removed by the system's clear-all
		// action.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// Starts the bar as indeterminate, with a max of 100 and no progress.
		setProgress(100);

		Intent notificationIntent = new Intent(context, activityClass);

		// FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0 and replaces
		// its extras, rather than creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;

	}

	@SuppressWarnings("unused")
	public void cancel() {
		manager.cancel(19700);
	}

	@SuppressWarnings("deprecation")
	public void setProgress(int max) {
		notification.contentView.setProgressBar(R.id.nf_progressbar, max,
				0, true);
	}

	@SuppressWarnings("deprecation")
	public void setProgressWithText(int max, int progress, String descriptionText) {
		notification.contentView.setTextViewText(R.id.nf_text,
				descriptionText);

		notification.contentView.setProgressBar(R.id.nf_progressbar, max,
				progress, false);
	}
}
