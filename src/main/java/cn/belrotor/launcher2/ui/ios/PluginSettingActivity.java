/*
 * Builds the plugin list by scanning installed packages with their activities. Each matching
 * package gets one inflated row. The package and a relative activity name are stored as view tags
 * for the shared PluginLaunchClickListener to read on tap.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;

import mobi.espier.launcher6.R;

/**
 * Plugin settings: one row per installed launcher plugin; a tap opens the plugin's own screen (its
 * first activity) through PluginLaunchClickListener.
 */
public class PluginSettingActivity extends AbsSettingsActivity {
    /** The package of the plugin opened last (request 100). */
    static String selectedPluginName;

    @Override
    protected void initViews() {
        setTitle(R.string.hub_plugins);
        PackageManager pm = getPackageManager();
        PluginLaunchClickListener listener = new PluginLaunchClickListener(this);
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
            // Because && binds tighter than ||, a package is skipped when it has neither plugin
            // prefix, or when it declares no activities.
            if (!info.packageName.startsWith("mobi.espier.launcher.plugin.")
                    && !info.packageName.startsWith("mobi.espier.launchercommon.plugin.")
                    || info.activities == null) {
                continue;
            }
            for (ActivityInfo activity : info.activities) {
                // Only activities named inside the plugin's own package count. The break keeps one
                // row per plugin: its first such activity.
                if (activity.name.startsWith(info.packageName + ".")) {
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.plugin_setting_row, null);
                    row.setText(info.applicationInfo.loadLabel(pm));
                    row.setTag(R.id.view_line, info.packageName);
                    // The name is stored relative to the package. For example, package "p.q" and
                    // activity "p.q.Main" give "Main".
                    row.setTag(R.id.rl_plugin_set, activity.name.substring(info.packageName.length() + 1));
                    row.setOnClickListener(listener);
                    addView(row);
                    break;
                }
            }
        }
    }
}
