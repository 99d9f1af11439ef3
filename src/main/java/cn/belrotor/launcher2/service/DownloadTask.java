/*
 * Runs one HTTP download as an AsyncTask. onPreExecute posts a notification and tells the
 * listener; doInBackground streams the body into a ".part" file and renames it to its final name
 * only once complete; the progress, finish and cancel callbacks then update the notification and
 * the listener. The download folder is a static field set by the most recent constructor call, so
 * getDownloadedFile returns null until a task has been created.
 */
package cn.belrotor.launcher2.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import cn.belrotor.launcher2.apkinstaller.DownloadNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the app's download folder, telling its listener and the progress
 * notification how far it got. Result 0 is success.
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Each notify call uses this id, so progress updates replace the posted notification rather
	 * than adding new ones.
	 */
	private static final int NOTIFICATION_ID = 19700;
	private static File downloadDir;

	private final DownloadNotifier notifier;
	private DownloadListener listener;
	private String url;

	public DownloadTask(Context context) {
		downloadDir = context.getExternalFilesDir("download");
		notifier = new DownloadNotifier(context, context.getClass());
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/** The file a finished download of url was saved to, null when there is none. */
	public static String getDownloadedFile(String url) {
		File file = fileFor(url);
		return file != null && file.isFile() ? file.getPath() : null;
	}

	private static File fileFor(String url) {
		// The file name is the URL's last path segment, so for example .../a/app.apk and
		// .../b/app.apk both map to download/app.apk.
		return downloadDir == null ? null : new File(downloadDir, Uri.parse(url).getLastPathSegment());
	}

	@Override
	protected void onPreExecute() {
		notifier.show();
		notifier.manager.notify(NOTIFICATION_ID, notifier.notification);
		if (listener != null) {
			listener.onDownloadStart();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		url = params[0];
		File file = fileFor(url);
		// Writing to a side file keeps getDownloadedFile from seeing a half-written download.
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 status is returned as the result itself, so a listener sees, for
				// example, 404 as its failure value.
				return c.getResponseCode();
			}
			// getContentLength gives -1 when the length is unknown, and then no progress is
			// published.
			long total = c.getContentLength();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			for (int n; !isCancelled() && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// Example: 3,000,000 of 12,000,000 bytes gives 25. The multiplication runs in
					// long, so large files do not overflow.
					publishProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			c.disconnect();
			if (!isCancelled() && part.renameTo(file)) {
				return 0;
			}
		} catch (Exception e) {
			// fails below
		}
		// This is reached on an exception, on cancellation or on a failed rename; the partial file
		// is removed and -1 is returned.
		part.delete();
		return -1;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notifier.setProgressWithText(100, values[0], url);
		notifier.manager.notify(NOTIFICATION_ID, notifier.notification);
		if (listener != null) {
			listener.onDownloadProgress(url, values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifier.cancel();
		if (listener != null) {
			listener.onDownloadFinished(url, result);
		}
	}

	@Override
	protected void onCancelled() {
		notifier.cancel();
		if (listener != null) {
			listener.onDownloadCancelled(url);
		}
	}
}
