/*
 * Handles INSTALL_SHORTCUT broadcasts by checking the shortcut's name and target intent, skipping
 * the launcher's own home shortcut and handing the rest to the bound Launcher. A shortcut that
 * targets Launcher.launchClassName within one second of Launcher.lastLaunchTime is installed
 * directly, with the flag chosen by the current screen. Any other shortcut goes through the user's
 * settings: whether installing is enabled, whether a copy may be added next to a matching item in
 * IconCache's app items, and the position and layer mode. Nothing is installed while no Launcher
 * is bound.
 */
package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.belrotor.launcher2.cache.IconCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapScaler;

import java.util.ArrayList;

import mobi.espier.launcher6.R;

/**
 * The application's InstallShortcutReceiver.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent data) {
        if (data == null) {
            return;
        }

        if (!"com.android.launcher.action.INSTALL_SHORTCUT".equals(data.getAction())) {
            return;
        }

        final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        if (name == null || intent == null) {
            return;
        }

        // A target with no action is given ACTION_VIEW.
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_VIEW);
        }
        if (name.equals(context.getString(R.string.espier_home))) { // 桌面主题Shortcut不再添加
            return;
        }

        final LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        final Launcher launcher = app.getLauncher();

        if (launcher != null) {
            // This branch skips the enable, duplicate and position settings entirely.
            if ((System.currentTimeMillis() - Launcher.lastLaunchTime < 1000)
                    && intent.getComponent() != null
                    && (Launcher.launchClassName.equals(intent.getComponent().getClassName()))
                   ) {
                // The third argument is true only when the current screen index is negative.
                if (launcher.getCurrentScreen() >= 0) {
                    launcher.installShortcut(data, null, false, true);
                } else {
                    launcher.installShortcut(data, null, true, true);
                }
            } else {
                SettingsHelper settingsHelper = SettingsHelper.getInstance(context);
                SharedPreferences pref = settingsHelper.getPreferences();
                // Set when any cached app item's intent matches the target according to
                // BitmapScaler.intentsMatch. It stays false when the cache or its list is null.
                Boolean isRepeat = false;
                IconCache iconCache = IconCache.getInstance(null);
                if (null != iconCache) {
                    ArrayList<ItemInfo> appItems = iconCache.getAppItems();
                    if (null != appItems) {
                        for (ItemInfo info : appItems) {
                            if (BitmapScaler.intentsMatch(intent, info.getIntent())) {
                                isRepeat = true;
                                break;
                            }
                        }
                    }
                }

                Boolean repeatAllowed = pref.getBoolean("shortcut_enable_repeat", true);
                // The repeat part reduces to repeatAllowed || !isRepeat. For example, with repeats
                // off and a matching item already present, nothing is installed.
                if (pref.getBoolean("shortcut_enable", true) && (repeatAllowed || (!repeatAllowed && !isRepeat))) {
                    int pos = pref.getInt("shortcut_position", 0);
                    int mode = pref.getInt("widget_layer_mode", 1);
                    // The third argument is true only for position 0 together with a layer mode
                    // other than 3. For example, pos 0 with mode 3 gives false.
                    launcher.installShortcut(data, null, (0 == pos && 3 != mode), false);
                }
            }
        }
    }

}
