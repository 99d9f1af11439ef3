/*
 * Builds a three-row list of privacy options from pairs of title and description strings, and acts
 * on taps. Row 0 clears lock states 0 and 1, turns off the "garden_switch" preference, drops the
 * cached folder items and closes the screen. Row 1 opens SettingsLockActivity for a result.
 * onActivityResult switches "garden_switch" on only when that request returns RESULT_OK, and
 * otherwise undoes the lock setup. Tapping row 2 runs no case in the switch.
 */
package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import cn.belrotor.launcher2.cache.IconCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.espier.launcher6.R;

/**
 * 隐私选项设置
 */
public class HiddenAppSetting extends ListActivity {

    /**
     * Each row pairs a title string id with a description string id. The row order is the position
     * that onListItemClick switches on, so reordering rows changes what each tap does.
     */
    static final int[][] optionTextIds = {
        {R.string.hide_setting_clear, R.string.hide_setting_clear_des},
        {R.string.hide_setting_security, R.string.hide_setting_security_des},
        {R.string.hide_setting_friendly, R.string.hide_setting_friendly_des},
    };
    /**
     * Passed to HiddenAppAdapter as its extra id list, which holds no entries here.
     */
    static final int[] emptyIds = {
    };

    private SharedPreferences settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every branch below writes "garden_switch" to this "home_settings" file, so this field
        // must be set before any tap or result arrives.
        settings = this.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        setTitle(R.string.garden_list_title);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        for (int[] s : optionTextIds) {
            // The "name" and "description" keys must match the from-keys handed to the adapter,
            // which bind them to R.id.name and R.id.description.
            Map<String, String> m = new HashMap<String, String>();
            m.put("name", this.getString(s[0]));
            m.put("description", this.getString(s[1]));
            data.add(m);
        }

        ListAdapter adapter = new HiddenAppAdapter(
                this, this, data, R.layout.hideapp_setting,
                new String[]{"name", "description"},
            new int[]{R.id.name, R.id.description}, emptyIds,
        R.layout.cooperator);

        setListAdapter(adapter);

    }

    @Override
    protected void onListItemClick(android.widget.ListView l, View v, int position, long id) {
        // Any position past the last option row returns at once.
        if (position >= optionTextIds.length) {
            return;
        }
        switch (position) {
            case 0:
                //取消密码设置相关
                Launcher.appLock.getLockState().clear(0);
                Launcher.appLock.getLockState().clear(1);
                settings.edit().putBoolean("garden_switch", false).commit();

                //清除缓存数据
                IconCache.getInstance(null).clearFolderItems();
                this.finish();
                break;
            case 1:
                //隐藏路径
                Intent intent = new Intent();
                intent.setClass(this, SettingsLockActivity.class);
                // 0x51 is the request code that onActivityResult checks, so the two must stay
                // equal.
                startActivityForResult(intent, 0x51);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancel or back press from the lock screen, resets both
        // lock states and the switch. Unlike row 0, it keeps the cached folder items and leaves
        // this screen open.
        if (0x51 == requestCode && RESULT_OK == resultCode) {
            settings.edit().putBoolean("garden_switch", true).commit();
        } else {
            Launcher.appLock.getLockState().clear(0);
            Launcher.appLock.getLockState().clear(1);
            settings.edit().putBoolean("garden_switch", false).commit();
        }
    }
}
