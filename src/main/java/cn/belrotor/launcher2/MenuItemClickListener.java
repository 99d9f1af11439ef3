/*
 * Handles a click on the long-press menu of one launcher item and runs the action whose label
 * matches the clicked text: rename, hide or unhide, app lock, icon design or replace, add
 * shortcut, or app review. The view and item are captured when the listener is built. Actions are
 * picked by comparing the row's TextView text with string resources, so the menu rows must be
 * TextViews that show exactly those strings. The menu dialog is dismissed after every click.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.HintDialogs;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconOriginalIconActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockState;

import mobi.espier.launcher6.R;

/**
 * 菜单item点击事件
 */
class MenuItemClickListener implements OnItemClickListener { // 菜单的每一项的监听器

    final Launcher launcher;
    final View view;
    /**
     * The item the menu was opened for; every action reads or changes it.
     */
    final AtomItemInfo item;
    
    MenuItemClickListener(Launcher launcher, View view, AtomItemInfo item) {
        this.launcher = launcher;
        this.view = view;
        this.item = item;
    }

    @Override
	public void onItemClick(final AdapterView parent, View v, int position,long id) { // 某一菜单被点击，各种事件

        // The checks below are separate ifs, so each action runs whenever its label matches;
        // labels are expected to be distinct.
        String text = ((TextView) v).getText().toString();
        if (launcher.getResources().getString(R.string.rename_button).equals(text)) {

            if (Launcher.isPluginSupported()) {

                launcher.renameItem(view, item);

            } else {
                HintDialogs.showHint(launcher);

            }

        }

        if (launcher.getResources().getString(R.string.hide_button).equals(text) //
                || launcher.getResources().getString(R.string.unhide_button).equals(text)) {
            // An item in the garden container with a screen of zero or more counts as hidden and
            // is unhidden; everything else is hidden.
            if (item.getContainer() == IconCache.CONTAINER_GARDEN && item.getScreen() >= 0) {
                launcher.hiddenItems.unhide(item);
                launcher.hideShowItem(item, false);
                // The garden is closed once the folder view is visible and no hidden items remain.
                if (launcher.folderView != null //
                        && launcher.folderView.getVisibility() == View.VISIBLE //
                        && launcher.hiddenItems.count() <= 0) {
                    launcher.hideGarden();
                }
            } else {
                SharedPreferences setting = launcher.getSharedPreferences("settings", Context.MODE_PRIVATE);

                // The hide prompt is shown until the setting is stored as false; it defaults to
                // true.
                if (setting.getBoolean("hide_prompt", true)) {
                    launcher.showHidePromt(setting);
                }
                launcher.hiddenItems.hide(item);
                launcher.hideShowItem(item, true);

            }
        }
        if (launcher.getResources().getString(R.string.applock_verifybox_title).equals(text) //
                || launcher.getResources().getString(R.string.applock_list_title).equals(text)) { // "锁定" 被点击
            if (LockState.isSdAvailable()) { // sd可用
                if (launcher.isLockModeOn()) {
                    if (item.getIntent() != null) {
                        // component[0] and component[1] are used as package and class names for
                        // the lock table lookup and insert.
                        String[] component = CommonActivity.splitComponent(item.getIntent());
                        ContentResolver cr = launcher.getContentResolver(); // 查询是否已加锁
                        String[] selectionArgs = {component[0], component[1]};
                        Cursor cursor = cr.query(AppLockUris.applockUri,
                                CommonActivity.idColumns, "pkgName=? AND className=?",
                                selectionArgs, null);
                        // If the query returns no cursor, neither the lock flow nor the insert
                        // runs.
                        if (cursor != null) {
                            boolean isLocked = cursor.getCount() > 0;
                            cursor.close();
                            cr = launcher.getContentResolver();
                            if (isLocked) { // 之前已被加锁
                                // Already locked: request code 101 starts the lock flow for this
                                // intent instead of inserting a duplicate row.
                                Launcher.appLock.startLockFlow(launcher, 101, item.getIntent(), null, null);
                            } else { // 加锁
                                ContentValues values = new ContentValues();
                                values.put("pkgName", selectionArgs[0]);
                                values.put("className", selectionArgs[1]);
                                cr.insert(AppLockUris.applockUri, values);
                            }
                        }
                    }
                } else {
                    Toast.makeText(launcher, launcher.getResources().getString(R.string.tips_lock_setting_lockmode), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(launcher, R.string.applock_sd_error, Toast.LENGTH_SHORT).show();
            }
        }

        if (launcher.getResources().getString(R.string.design).equals(text) //
                || launcher.getResources().getString(R.string.replace).equals(text)) {
            launcher.prepareIconEdit();
            // Items inside the hidden garden have the garden closed before the icon editor opens.
            if (item.getContainer() == IconCache.CONTAINER_GARDEN) {
            	launcher.hideGarden();
            }
            Class<?> cls;
            int requestCode;
            // Theme mode opens the designer with request code 14; otherwise the original-icon
            // screen with 13, so the result handler can tell them apart.
            if (LauncherApplication.isThemeEnabled()) {
                cls = IosLikeIconDesignerActivity.class;
                requestCode = 14;
            } else {
                cls = IosLikeIconOriginalIconActivity.class;
                requestCode = 13;
            }
            Intent intent = new Intent(launcher, cls);

            Bundle bundle = new Bundle();
            // The item itself is passed as a Parcelable extra under icon_shortcut_info.
            bundle.putParcelable("icon_shortcut_info", item);
            intent.putExtras(bundle);

            launcher.startActivityForResult(intent, requestCode);
        }

        if (launcher.getResources().getString(R.string.add_shortcut_button).equals(text)) {

            // Stored placement preference, defaulting to 0; sendInstallShortcut turns it into the
            // install flag.
            int shortcutPosition = SettingsHelper.getInstance(launcher).getPreferences().getInt("shortcut_position", 0);
            Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // A copy of the item's intent, so the extras added here do not change the item's own
            // intent.
            Intent shortcutIntent = new Intent(item.getIntent());
            shortcutIntent.putExtra("mobi.espier.launcher.shortcut", ShortcutInfo.class.getName());// 快捷方式信息给解析
            shortcutIntent.putExtra("mobi.espier.launcher.allowintaskbar", false);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // The install intent carries the item as well as the standard name and target extras.
            installShortcutIntent.putExtra("shortcutInfo", item);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getTitle());
            sendInstallShortcut(shortcutPosition, installShortcutIntent);
        }

        if (launcher.getResources().getString(R.string.appliction_review).equals(text)) {
            this.launcher.appReview(item);
        }

        // Dismissed after any click, including a text that matched no action.
        this.launcher.menuDialog.dismiss();
    }

    private void sendInstallShortcut(int shortcutPosition, Intent installShortcutIntent) {
		// Layout mode 3 overrides the stored position and always installs with the false flag, as
		// does position 1.
		if (Launcher.layoutMode == 3) {
			launcher.launchInstall(installShortcutIntent,
					launcher.installCell, Boolean.valueOf(false));
		} else if (shortcutPosition == 1) {
			launcher.launchInstall(installShortcutIntent,
					launcher.installCell, Boolean.valueOf(false));
		} else if (shortcutPosition == 0) {
			launcher.launchInstall(installShortcutIntent,
					launcher.installCell, Boolean.valueOf(true));
		}
	}
    
}
