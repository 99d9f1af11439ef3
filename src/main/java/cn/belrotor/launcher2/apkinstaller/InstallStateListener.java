/*
 * Receives download callbacks for one DownloadableApk and keeps the list in step by refreshing the
 * activity's adapter whenever the item's state changes. A successful download is installed through
 * the activity, a failure shows a toast, and any task still not finished is cancelled at the end.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.belrotor.launcher2.service.DownloadListener;
import cn.belrotor.launcher2.service.DownloadTask;

import mobi.espier.launcher6.R;

class InstallStateListener implements DownloadListener {
	final ApkInstallActivity activity;
	final DownloadableApk item;

	InstallStateListener(ApkInstallActivity owner, DownloadableApk item) {
		this.activity = owner;
		this.item = item;

	}

	@Override
	public void onDownloadStart() {
		((ApkInstallAdapter) activity.listView.getAdapter())
				.notifyDataSetChanged();
		item.setDownloading(true);
		item.setProgress(0);
	}

	@Override
	public void onDownloadFinished(String url, int result) {

		resetState();

		if (result == 0) {
			// The downloaded file is found from the item's URL; if none is found, nothing is
			// installed.
			String file = DownloadTask.getDownloadedFile(item.getUrl());
			if (file != null) {
				item.setFilePath(file);
				activity.installPackage(item);

			}

		} else {
			String msg = activity.getString(R.string.promot_download_error_msg);
			Toast.makeText(activity, item.getName() + " " + msg, Toast.LENGTH_SHORT)
					.show();
		}

		DownloadTask task =item.downloadTask;	

		// Cancels the task if it has not yet reached FINISHED when this callback runs.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);			
		}

	}

	@Override
	public void onDownloadProgress(String url, int progress) {
		// Refreshes only when the tens digit rises: from 0, values up to 9 do nothing, 10 is
		// stored and refreshes, then 15 does nothing until 20.
		if (item.getProgress() / 10 < progress / 10) {
			item.setProgress(progress);
			((ApkInstallAdapter) activity.listView.getAdapter())
					.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadCancelled(String url) {

		resetState();

	}

	private void resetState() {
		item.setDownloading(false);
		((ApkInstallAdapter) activity.listView.getAdapter())
				.notifyDataSetChanged();
	}

}
