package cn.belrotor.launcher2.service;

/** Told of a DownloadTask's course, on the UI thread. */
public interface DownloadListener {
	/**
	 * Called on the UI thread after the progress notification is shown.
	 */
	void onDownloadStart();

	/** result 0: the file is at DownloadTask.getDownloadedFile(url); anything else failed. */
	void onDownloadFinished(String url, int result);

	/** progress in percent. */
	void onDownloadProgress(String url, int progress);

	/**
	 * Called in place of onDownloadFinished when the task was cancelled.
	 */
	void onDownloadCancelled(String url);
}
