/*
 * Shows a list of installable APKs that a background task fills from a local directory and from a
 * language-specific remote list, filtered through a channel-specific filter URL. The activity, its
 * adapter and the load task all share the same items list. Install-button clicks arrive in
 * onClick, which does one of three things: it cancels a running download, it sends an APK that
 * already has a file path to the system installer, or it starts a download whose listener installs
 * the file when it finishes. Install results come back through a handler registered with the
 * application-wide receiver during creation.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.service.DownloadTask;
import cn.belrotor.launcher2.util.Logger;

import java.io.File;
import java.util.ArrayList;

import mobi.espier.launcher6.R;

public class ApkInstallActivity extends Activity implements View.OnClickListener {
	private LauncherApplication app;
	private ApkInstallReceiver receiver;

	ListView listView;
	ApkItem pendingItem;
	ProgressBar progressBar;

	/**
	 * Passed by reference to both the adapter and ApkLoadTask, so entries the task adds show up in
	 * the list once the adapter is notified.
	 */
	private final ArrayList items = new ArrayList();
	private long categoryId;

	private Handler handler;
	private ApkInstallAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.apk_install_activity);

		// Runs before loading starts so that install results arriving later reach this activity's
		// handler.
		initReceiver();

		listView = (ListView) findViewById(R.id.app_list);

		Intent intent = getIntent();
		// Defaults to -1 when the caller gives no category; other classes read it through
		// getCategoryId.
		categoryId = intent.getLongExtra("app_category", -1);

		String appDir = intent.getStringExtra("apps_path");

		// Fallback directory used when the launching intent carries no apps_path extra.
		if (appDir == null) {
			appDir = "file:///sdcard/Download/app";
		}

		// The list file name depends on the localized language string resource, so each locale
		// fetches its own list.
		String listDataFile = "http://www.launcher-hub.example/download/apk-installer/apps-list-v1.0-"
				+ getString(R.string.language) + ".json";

		String channelId = null;
		String filterUrl = null;
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			// Channel comes from the manifest meta-data; if the lookup throws, channelId stays
			// null.
			channelId = appInfo.metaData.getString("channel");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		System.out.println("ESPIER_CHANNEL:" + channelId);

		filterUrl = "http://www.launcher-hub.example/download/apk-installer/filter-v1.0-"
				+ channelId + ".json";

		adapter = new ApkInstallAdapter(this, items, this);
		listView.setAdapter(adapter);
		progressBar = (ProgressBar) findViewById(R.id.load_progress);

		ApkLoadTask task = new ApkLoadTask(this, items,
				filterUrl);

		// Order matters to the task: the local directory URI comes first, then the remote list
		// URI.
		task.execute(Uri.parse(appDir), Uri.parse(listDataFile));

	}

	private void initReceiver() {
		this.handler = new InstallResultHandler(this);
		app = (LauncherApplication) getApplication();
		receiver = app.getApkInstallReceiver();
		receiver.setHandler(handler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progDialog = null;
		// Only dialog id 1 produces a dialog, an indeterminate progress dialog; every other id
		// returns null.
		switch (id) {
		case 1:
			progDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
			break;
		default:
			progDialog = null;
		}
		return progDialog;
	}

	private void startDownload(final DownloadableApk item) {
		if (item != null) {
			// The task is stored on the item so that onClick can cancel it and the listener can
			// check its status after the download ends.
			item.downloadTask = new DownloadTask(this);
			DownloadTask task = item.downloadTask;
			task.setListener(new InstallStateListener(this, item));
			task.execute(item.getUrl());
		}

	}

	@Override
	public void onClick(View v) {

		// The tag is the AppRowHolder that the adapter's bindView attaches to the install button.
		AppRowHolder holder = (AppRowHolder) v.getTag();
		try {

			final ApkItem info = holder.item;

			// A download in progress takes priority; otherwise an existing file is installed
			// directly, and only a downloadable item without a file gets downloaded.
			if (info instanceof DownloadableApk
					&& ((DownloadableApk) info).isDownloading()) {

				((DownloadableApk) info).downloadTask.cancel(true);

			} else {

				if (info.getFilePath() != null) {
					installPackage(info);

				} else if (info instanceof DownloadableApk) {
					// start download task
					startDownload((DownloadableApk) info);

				}

				// Records the item most recently acted on; this is skipped when a download is
				// cancelled.
				pendingItem = info;

			}

		} catch (Exception e) {
			Logger.log("ApkInstallerActivity", e.toString());
			return;
		}

		Logger.log("ApkInstallerActivity", "install: " + holder.item.toString());

	}

	public void installPackage(ApkItem info) {

		Uri packageURI = Uri.parse("file://" + info.getFilePath());
		Intent installer = new Intent(Intent.ACTION_VIEW);
		installer.setDataAndType(packageURI, "application/vnd.android.package-archive");
		this.startActivity(installer);

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration config = getResources().getConfiguration();

		int orientation = config.orientation;

	}

	/**
	 * Reads the archive's manifest without installing it; if the file is not a parseable package,
	 * info is returned unchanged.
	 */
	static void loadApkInfo(PackageManager pm,
			final ApkItem info, final String apkFile) {
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFile, 0);
		if (pkgInfo == null) {
			return;
		}
		ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
		// the archive's own resources give its label and icon
		applicationInfo.sourceDir = apkFile;
		applicationInfo.publicSourceDir = apkFile;

		// Without a label, the last package segment is used: "com.example.notes" gives "notes",
		// and a name with no dot is kept whole because lastIndexOf returns -1 and adding 1 gives
		// 0.
		String name = applicationInfo.labelRes != 0 || applicationInfo.nonLocalizedLabel != null ? applicationInfo.loadLabel(pm).toString() : applicationInfo.packageName.substring(applicationInfo.packageName.lastIndexOf(".") + 1);

		info.setName(name);
		info.setPackageName(applicationInfo.packageName);
		info.setFilePath(apkFile);
		info.setSize(new File(apkFile).length());
		// A zero icon leaves the item's icon unset, so the adapter shows its placeholder.
		if (applicationInfo.icon != 0) {
			info.setIcon(applicationInfo.loadIcon(pm));
		}

		return;

	}

	public void onDestroy() {
		super.onDestroy();

	}

	long getCategoryId() {
		return categoryId;
	}

	ListView getListView() {
		return this.listView;
	}

}
