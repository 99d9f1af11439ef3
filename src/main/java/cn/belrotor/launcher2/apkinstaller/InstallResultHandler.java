package cn.belrotor.launcher2.apkinstaller;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

/**
 * Gets ApkInstallReceiver's package added/removed messages (package name as obj) and shows the
 * installed state of the item whose install was started last.
 */
class InstallResultHandler extends Handler {
	private final ApkInstallActivity activity;

	InstallResultHandler(ApkInstallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ApkItem item = activity.pendingItem;
		if (item == null || !String.valueOf(msg.obj).equals(item.getPackageName())) {
			return;
		}
		item.setInstalled(msg.what == ApkInstallReceiver.PACKAGE_ADDED);
		((BaseAdapter) activity.getListView().getAdapter()).notifyDataSetChanged();
	}
}
