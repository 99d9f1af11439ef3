/*
 * Loads app entries in the background, either from APK files found under a local path or from a
 * remote app list, and feeds them one at a time into the activity's list. doInBackground runs
 * loadApps, which hands each entry to publishProgress. onProgressUpdate then appends it on the UI
 * thread through addApp. onPostExecute hides the progress bar and, if nothing was published, shows
 * a toast and finishes the activity.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.espier.launcher6.R;

class ApkLoadTask extends AsyncTask<Uri, ApkItem, Integer> {
	private ApkInstallActivity activity;

	/**
	 * Appended to only on the UI thread by addApp, after which the list view's adapter is told its
	 * data changed.
	 */
	ArrayList apps;
	private String filterUrl;

	/**
	 * Static, so the preferences handle is opened with the first task's activity and then reused
	 * by every later task.
	 */
	private static SharedPreferences prefs = null;

	@Override
	protected Integer doInBackground(Uri... params) {
		return loadApps(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(ApkItem... values) {
		addApp(values);
	}

	public ApkLoadTask(ApkInstallActivity activity, ArrayList apps, String filterUrl) {
		this.activity = activity;
		this.apps = apps;
		this.filterUrl = filterUrl;

		if (prefs == null) {
			prefs = activity.getSharedPreferences("remote_appinfo", Context.MODE_PRIVATE);
		}
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * The returned count is the number of entries passed to publishProgress. Hidden entries are
	 * dropped later in addApp, so they still count here. A zero result therefore means no archive
	 * parsed and no remote entry survived filtering.
	 */
	protected Integer loadApps(Uri... params) {
		int count = 0;
		if ( params != null ) {
			final PackageManager pm = activity.getPackageManager();
			// The installed packages and the filter are fetched once and shared by every URI in
			// params.
			final List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
			Pair<Boolean, ArrayList<String>> filter = RemoteAppHelper.getFilter(this.filterUrl);
			for (Uri uri : params) {
				if (uri.getScheme().equals("file")) {
					final Map<String, String> map = LocalApkScanner.scan(new File(uri.getPath()));
					for (Map.Entry<String, String> entry : map.entrySet()) {
						// An archive the package manager cannot parse gives null and is skipped
						// without being counted.
						final PackageInfo pi = pm.getPackageArchiveInfo(entry.getValue(), PackageManager.GET_ACTIVITIES);
						if ( pi != null ) {
							final ApkItem item = new ApkItem();
							ApkInstallActivity.loadApkInfo(pm, item, entry.getValue());
							item.setVersionCode(pi.versionCode);
							// The whole installed list is scanned for each item, and the loop does
							// not stop at the first match.
							for (PackageInfo p:installedPackages) {
								if (p.packageName.equals(item.getPackageName())) {
									item.setInstalled(true);
								}
							}
							publishProgress(item);
							++count;
						}
					}
				} else {
					String listJson = prefs.getString("remote_applist", null);
					// The network is hit only when nothing is cached or the cache is stale; a
					// failed fetch keeps the cached list.
					if (listJson == null || !RemoteAppHelper.isCacheFresh()) {
						String fetched = RemoteAppHelper.fetch(uri.toString());
						if (fetched != null) {
							listJson = fetched;
							Editor editor = prefs.edit();
							editor.putString("remote_applist", listJson);
							editor.commit();
							RemoteAppHelper.setCacheFresh(false);
						}

					}
					List<RemoteApp> list = RemoteAppHelper.parse(listJson, this.activity.getCategoryId());

					// A null filter leaves the list as it is. With exclude true, listed packages
					// are removed. With exclude false, only listed packages are kept, so a filter
					// of (false, [a, b]) turns [a, c] into [a].
					if (filter != null) {
						final boolean exclude = filter.first.booleanValue();
						final ArrayList<String> filterPackages = filter.second;
						// Removal goes through the iterator so the list can shrink while it is
						// being walked.
						final Iterator<RemoteApp> iterator = list.iterator();
						if (exclude) {
							while (iterator.hasNext()) {
								if(filterPackages.contains(iterator.next().getPackageName())) {
									iterator.remove();
								}
							}
						} else {
							while (iterator.hasNext()) {
								if(!filterPackages.contains(iterator.next().getPackageName())) {
									iterator.remove();
								}
							}						
						}
					}

					for (RemoteApp remoteApp : list) {
						for (PackageInfo p:installedPackages) {
							if (p.packageName.equals(remoteApp.getPackageName())) {
								remoteApp.setInstalled(true);
							}
						}
						publishProgress(remoteApp);
						++count;
					}
				}
			}
		}
		return Integer.valueOf(count);
	}

	/** The method invoked on the UI thread on completion of the background work */
	protected void showResult(Integer result) {
		//stop progressbar
		activity.progressBar.setVisibility(View.INVISIBLE);

		// The message depends on whether a network is available when loading ends, not on which
		// source was used.
		if (result.intValue() == 0) {
			String hint;
			if (!RemoteAppHelper.isNetworkAvailable(activity)) {
				hint = activity.getResources().getString(R.string.no_network_connect);
			} else {
				hint = activity.getResources().getString(R.string.apkinstaller_load_error);
			}

			Toast toast = Toast.makeText(activity, hint, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			activity.finish();
		}
	}

    // 动态加载apk信息后就在这里添加item了
	protected void addApp(ApkItem... items) {
		// Only the first element is read; loadApps always publishes one item per call.
		final ApkItem item = items[0];
		if (item != null && !item.isHidden()) {
			apps.add(item);
			((ApkInstallAdapter)activity.getListView().getAdapter()).notifyDataSetChanged();
		}
	}
}
