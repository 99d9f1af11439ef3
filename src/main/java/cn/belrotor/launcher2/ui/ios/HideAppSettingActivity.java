/*
 * Settings screen for hidden apps and app locks, driven by the row keys clear, password and
 * clear_applock. Actions behind a check go through Launcher.guardController.interceptLaunch with a
 * request code. When it returns false the pending action runs at once; when it returns true the
 * work waits for a RESULT_OK with that code in onActivityResult. The action for code 80 is kept in
 * the static pendingAction between request and result, and nothing happens when guardController is
 * null.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.ConfirmDialog;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.AppLockUris;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.SettingsLockActivity;
import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.espier.launcher6.R;

public class HideAppSettingActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Action run on a code-80 result: "clear" unhides everything, any other value opens lock
     * settings.
     */
    public static String pendingAction = "password";
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 80 runs pendingAction. Code 81 is lock settings returning and turns garden_switch
        // on. Code 82 deletes every row at AppLockUris.applockUri. Results other than RESULT_OK
        // are ignored.
        if(80 == requestCode && RESULT_OK == resultCode) {
            performAction(pendingAction);
        } else if(81 == requestCode && RESULT_OK == resultCode) {
            SettingsHelper settingsHelper = SettingsHelper.getInstance(this);
            SharedPreferences pref = settingsHelper.getPreferences();
            // SettingsHelper may give no preferences, in which case the switch is left unwritten.
            if (pref != null) {
                pref.edit().putBoolean("garden_switch", true).commit();
            }
        } else if(82 == requestCode && RESULT_OK == resultCode) {
            getContentResolver().delete(AppLockUris.applockUri, null, null);
        }
    }

    @Override
    protected void initContent() {
        setTitle(R.string.garden_list_title);
        SettingsListBuilder builder = SettingsListBuilder.create(
                this, R.array.settings_begin, R.array.settings_end);
        IosLikeListContainer container = new IosLikeListContainer(
                this);
        container
                .setItems(builder.buildItems(R.array.hide_app));
        String description = builder.getDescription(R.array.hide_app);
        container.setDescription(description);
        addView(container);
        ListView listView = container.getListView();
        // The click listener is attached only when the container has a list view.
        if (listView != null)
            listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        final String key = ((ListEntry) parent.getItemAtPosition(position)).getKey();
        // Keys match ignoring case; any other key does nothing.
        if("clear".equalsIgnoreCase(key)) {
            showUnhideAllDialog();
        } else if("password".equalsIgnoreCase(key)) {
            requestPasswordChange();
        } else if ("clear_applock".equalsIgnoreCase(key)) {
            showUnlockAllDialog();
        }
    }

    /**
     * Nothing runs unless OK is pressed; UnhideAllListener is handed this activity for the next
     * step.
     */
    private void showUnhideAllDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.unhide_all_apps_title);
        dialog.setMessage(R.string.unhide_all_apps_prompt);
        dialog.setPositiveButton(R.string.ok, new UnhideAllListener(this));
        dialog.setNegativeButton(R.string.cancel, null).show();
        ConfirmDialog.getDialog().setCanceledOnTouchOutside(true);
    }

    private void showUnlockAllDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.unlock_all_apps_title);
        dialog.setMessage(R.string.unlock_all_apps_prompt);
        dialog.setPositiveButton(R.string.ok, new UnlockAllListener(this));
        dialog.setNegativeButton(R.string.cancel, null).show();
        ConfirmDialog.getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * pendingAction is set before asking the guard, because a later code-80 result reads it.
     */
    final void requestUnhideAll() {
        pendingAction = "clear";
        if(Launcher.guardController != null) {
            if(!Launcher.guardController.interceptLaunch(this, 80, null, null, null)) {
                performAction(pendingAction);
            }
        }
    }
    
    final void requestUnlockAll() {
        // A code-82 OK result deletes the app-lock rows in onActivityResult.
        pendingAction = "clear";
        if(Launcher.guardController != null) {
            if(!Launcher.guardController.interceptLaunch(this, 82, null, null, null)) {
                performAction(pendingAction);
            }
        }
    }

    private void requestPasswordChange() {
        pendingAction = "password";
        if(Launcher.guardController != null) {
            if(!Launcher.guardController.interceptLaunch(this, 80, null, null, null)) {
                performAction(pendingAction);
            }
        }
    }

    /**
     * Only "clear", in any case, disables the garden; every other action, null included, opens
     * lock settings.
     */
    private void performAction(String action) {
        if("clear".equalsIgnoreCase(action)) {
            disableGarden();
        } else {
            openLockSettings();
        }
    }

    /**
     * The switch is turned off and the icon cache flagged for a forced reload before the Launcher
     * unhides all apps; the screen then closes.
     */
    private void disableGarden() {
        SettingsHelper settingsHelper = SettingsHelper.getInstance(this);
        SharedPreferences pref = settingsHelper.getPreferences();
        if (pref != null) {
            pref.edit().putBoolean("garden_switch", false).commit();
        }
        IconCache cache = IconCache.getInstance((LauncherApplication) null);
        cache.setForceReload(true);
        ((LauncherApplication) getApplication()).getLauncher().unhideAll();
        finish();
    }

    /**
     * Request code 81 means a successful return turns garden_switch on.
     */
    private void openLockSettings() {
        final Intent lockIntent = new Intent();
        lockIntent.setClass(this, SettingsLockActivity.class);
        startActivityForResult(lockIntent, 81);
    }
    
}
