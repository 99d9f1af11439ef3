/*
 * Refresh-button click handler: with a network, it closes folders and popups and, if a hub refresh
 * is pending, refreshes the app hub and starts a theme download on a new thread. Without a network
 * it only shows a toast.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.Toast;

import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.util.NetworkUtil;

import mobi.espier.launcher6.R;

/**
 * 网络刷新点击事件;<p>
 */
class NetworkRefreshClickListener implements View.OnClickListener {

    final Launcher launcher;
    
    NetworkRefreshClickListener(Launcher launcher){
        this.launcher = launcher;
    }
    
    @Override
	public void onClick(View v) {
        if (NetworkUtil.isNetworkAvailable(launcher)) {
            launcher.closeFolderOrGarden();
            launcher.dismissPopups();

            if (launcher.hubRefreshPending) {
                // The pending flag is cleared before refreshing, so later clicks do nothing until
                // something sets it again.
                launcher.hubRefreshPending = false;
                AppHubManager appHubManager = AppHubManager.getInstance(launcher, launcher);
                appHubManager.setRefreshing(true);
                appHubManager.refresh(); // 刷新
                // The download runs on its own thread, so this click handler returns without
                // waiting for it.
                new Thread(new ThemeDownloadTask(this)).start();
            }
        } else {
            Toast.makeText(launcher, launcher.getResources().getString(R.string.no_network_connect), Toast.LENGTH_LONG).show();
        }
    }

}
