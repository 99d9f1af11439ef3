/*
 * Opens a plugin's settings screen named by two tags on the clicked view. It records the plugin
 * package in a static field and then starts the screen for a result with request code 100.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import mobi.espier.launcher6.R;

class PluginLaunchClickListener implements View.OnClickListener {
    final PluginSettingActivity activity;

    PluginLaunchClickListener(PluginSettingActivity pluginSettingActivity) {
        activity = pluginSettingActivity;
    }

    @Override
    public void onClick(View v) {

        String name = v.getTag(R.id.view_line).toString();
        // The class name is the package, a dot and the class tag; for example, tags "a.b" and
        // "Setup" give a.b.Setup.
        String className = name + "." + v.getTag(R.id.rl_plugin_set).toString();
        final ComponentName compName = new ComponentName(name, className);
        final Intent intent = new Intent();
        intent.setComponent(compName);
        PluginSettingActivity.selectedPluginName = name;
        activity.startActivityForResult(intent, 100);
    }
}
