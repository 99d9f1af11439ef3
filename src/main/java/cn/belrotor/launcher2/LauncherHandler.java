/*
 * Dispatches Launcher messages on the handler's thread by msg.what code, calling into the owning
 * Launcher for restore, backup, item add or delete, folder closing, status display, icon restore
 * and hub refresh. The owner comes from ActivityHandler.getOwner; when it is null, no launcher
 * work is done. Every message, handled or not, is also passed to the base handleMessage.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.util.ActivityHandler;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

/**
 * 响应 Launcher 的消息
 */
class LauncherHandler extends ActivityHandler {

    public LauncherHandler(Launcher launcher) {
        super(launcher);
    }

    @Override
	public void handleMessage(Message msg) {
        Launcher launcher = (Launcher) getOwner();
        // Owner is gone, so only the base handling runs and the message code is ignored.
        if (launcher == null) {
            super.handleMessage(msg);
        } else {
            switch (msg.what) {

                case 17:
                    launcher.restoreHomeScreen();
                    break;
                case 18:
                    launcher.backupHomeScreen();
                    break;

                case 3:
                    // Objects that are not an ItemInfo are silently skipped.
                    if (msg.obj instanceof ItemInfo) {

                        launcher.itemStore.addItem((ItemInfo) msg.obj);

                    }
                    break;

                case 24:
                    // Unchecked cast: the sender must put an ArrayList of ItemInfo in obj, or this
                    // throws when the list is read.
                    launcher.bindItemsAdded((ArrayList<ItemInfo>) msg.obj);
                    break;

                case 2:
                    launcher.closeFolderOrGarden();
                    break;

                case 25:
                    launcher.addHubFolderIfNeeded();
                    break;

                case 23:
                    Launcher.deleteItemFromDb(launcher, (ItemInfo) msg.obj);
                    break;

                case 16:
                    launcher.showStatus(msg.arg1);
                    break;

                case 19:
                    Launcher.showMessage(launcher, R.string.settings_restore_icon_config);
                    // The restore thread gets this handler, so it can post its results back here.
                    new DataRestoreThread(this, "dataRestore").start();
                    
                    break;

                case 20:
                	Launcher.showMessage(launcher, R.string.settings_restore_icon_config);
                    break;

                case 21:
                    SharedPreferences sharedPreferences = launcher.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the restore flag is on disk before the
                    // process restarts.
                    sharedPreferences.edit().putInt("icon_config_restore", 1).commit();
                    launcher.restartProcess();
                    break;

                case 22:
                    // obj must be a list that itemStore.restoreIcons accepts; it is passed along
                    // unchecked.
                    launcher.itemStore.restoreIcons((List) msg.obj, launcher);
                    break;

                case 33:
                    launcher.removeFolderIcons();
                    break;

                case 34:
                    AppHubManager.getInstance(launcher, launcher).refresh();
                    break;

                case 1:
                	launcher.chooseWallpaper();
                	break;
                default:
                    break;
            }
            // Runs after each recognised or unrecognised code, so the base class sees every
            // message.
            super.handleMessage(msg);
        }
    }
}
