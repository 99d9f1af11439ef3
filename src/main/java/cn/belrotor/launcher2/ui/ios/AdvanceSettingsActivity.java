/*
 * Builds the advanced settings screen from sections added in a fixed order: a device mode picker
 * when the device or screen qualifies, a fullscreen status bar switch when a notifications plugin
 * page is enabled, the app hub network switch, a vibration switch when haptics are allowed, and
 * three effects switches. Each switch row gets its own callback object. The mode picker reads the
 * stored mode from the "mode_settings" preferences. A click either saves the new mode and closes,
 * or asks for confirmation through HintDialogs; onModeConfirmed then flips "pad_switch" and
 * restarts the launcher process.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.HintDialogs;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ListEntry;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsListBuilder;
import cn.belrotor.launcher2.DeviceConfig;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.ScreenLayout;
import cn.belrotor.launcher2.AppUtils;
import cn.belrotor.launcher2.ui.ios.cb.AppHubNetworkSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsAnimationSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsShadowSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.EffectsTransShadowSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.NewStatusBarSwitchCb;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.TouchVibrationSwitchCb;
import cn.belrotor.launcher2.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.espier.launcher6.R;

public class AdvanceSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    Context context;
    /**
     * The modes 1 to 3 are matched against the number stored as each mode row's value; list
     * positions start at 0, so mode m is checked at position m-1.
     */
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_THREE = 3;

    private Intent intent;

    /**
     * Read from the "isPhone" preferences under "phonevaleus" in initViews, defaulting to false.
     */
    private boolean phoneMode = false;


    private final String modePrefsFile = "mode_settings";
    private final String switchValuesKey = "switch_values";



    /**
     * Stays at 1 unless addModeSwitchSection reads a stored mode, so without the mode section it
     * is always 1.
     */
    private int currentMode = MODE_ONE;

    private List settingsItems;

    @Override
    protected void initViews() {
        context = this;
        SharedPreferences phonePrefs =  getSharedPreferences("isPhone", Context.MODE_PRIVATE);
        SharedPreferences padPrefs =  getSharedPreferences("ispad", Context.MODE_PRIVATE);
        boolean padValue = padPrefs.getBoolean("ispadvalues", false);
        phoneMode = phonePrefs.getBoolean("phonevaleus", phoneMode);
        Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = configuration.orientation; //获取屏幕方向
        int isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0;
        // && binds tighter than ||, so the picker shows for a pad, for phone mode with a screen
        // over 480x640 in either orientation or in landscape, or when the "ispad" flag is set;
        // e.g. phone mode on a 720x1280 screen shows it, while a phone with both flags false does
        // not.
        if (DeviceConfig.isPad || phoneMode && (ScreenLayout.screenWidth > 480 && ScreenLayout.screenHeight > 640 || isLandscape == 1 || ScreenLayout.screenWidth > 640 && ScreenLayout.screenHeight > 480)||padValue) {
            addModeSwitchSection();
        }
        // Sections appear in the order they are added here.
        addFullscreenSection();
        addAppHubSection();
        addVibrationSection();
        addEffectsSection();

        setTitle(R.string.settings_advanced);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {


        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private void addEffectsSection() {
        IosLikeListContainer animationListView = new IosLikeListContainer(this);

        ArrayList<ListEntry> items = new ArrayList<ListEntry>();
        items.add(new SettingsItem("settings_toolbar_animation_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.settings_toolbar_animation), new EffectsAnimationSwitchCb()));
        items.add(new SettingsItem("settings_toolbar_trans_shadow_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.settings_toolbar_trans_shadow), new EffectsTransShadowSwitchCb()));
        items.add(new SettingsItem("settings_toolbar_shadow_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.settings_toolbar_shadow), new EffectsShadowSwitchCb()));

        animationListView.setItems(items);
        animationListView.setTitle(getString(R.string.settings_full_effects));

        addView(animationListView);

    }

    private void addAppHubSection() {
        IosLikeListContainer hubView = new IosLikeListContainer(this);

        ArrayList<ListEntry> items = new ArrayList<ListEntry>();
        items.add(new SettingsItem("app_hub_switch_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.network_only_wlan), new AppHubNetworkSwitchCb()));
        hubView.setItems(items);
        hubView.setDescription(getString(R.string.network_only_wlan_description));
        hubView.setTitle(getString(R.string.app_hub_name));
        addView(hubView);

    }

    private void addFullscreenSection() {
        IosLikeListContainer fullscreenView = null;
        ArrayList<ListEntry> items = new ArrayList<ListEntry>();

        // The fullscreen switch shows only if some installed notifications plugin has its
        // "plugin_page_enable_<package>" flag set in the "plugin_toggle" preferences; the |= keeps
        // the result true once any plugin matches.
        PrefsUtils prefs = PrefsUtils.getInstance(this, "plugin_toggle");
        boolean pluginPageEnabled = false;
        if (prefs != null) {
            List<ApplicationInfo> list = AppUtils.getInstalledApplications(this);

            for (ApplicationInfo applicationInfo : list) {
            	if(applicationInfo.packageName != null &&
            	  (applicationInfo.packageName).matches("mobi.espier.launcher.plugin.notifications[a-zA-Z0-9]*")){
                String pageKey = "plugin_page_enable_" + applicationInfo.packageName;
                pluginPageEnabled |= prefs.getBoolean(pageKey, false);
            	}
            }
        }

        if (pluginPageEnabled) {
            fullscreenView = new IosLikeListContainer(this);
            items.add(new SettingsItem("fullscreen_switch_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.settings_fullscreen_statusbar_title), new NewStatusBarSwitchCb()));
            fullscreenView.setItems(items);
            fullscreenView.setDescription(getString(R.string.settings_fullscreen_statusbar_summary));
            addView(fullscreenView);
        }


    }


    private void addVibrationSection() {

        IosLikeListContainer vibrationView = new IosLikeListContainer(this);
        ArrayList<ListEntry> items = new ArrayList<ListEntry>();

        // A missing system setting counts as 1, that is haptics on.
        int isHaptic = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);

        // The section is left out unless system haptics are on and the device config allows
        // vibration.
        if ((isHaptic == 1) && !DeviceConfig.getInstance(this).disableVibration) {

            items.add(new SettingsItem("vib_switch_name", SettingsItem.TYPE_SWITCH, null, getString(R.string.settings_vibration), new TouchVibrationSwitchCb()));
            vibrationView.setItems(items);
            addView(vibrationView);
        }

    }


    private void addModeSwitchSection() {

        SharedPreferences sp = getSharedPreferences(modePrefsFile, Context.MODE_PRIVATE);
        // A stored mode replaces the default of 1.
        currentMode = sp.getInt(switchValuesKey, currentMode);


        intent = this.getIntent();
        // An intent extra gives the checked position directly; otherwise the stored mode minus one
        // is used, e.g. stored mode 3 checks position 2.
        int mode = intent.getIntExtra("scaling_rule_value_key", currentMode - 1);

        IosLikeListContainer modeSwitchView = new IosLikeListContainer(this);
        settingsItems = SettingsListBuilder.create(this, R.array.settings_begin, R.array.settings_end).buildItems(R.array.switch_mode_settngs);
        modeSwitchView.setTitle(getString(R.string.settings_device_mode_description));
        modeSwitchView.setItems(settingsItems);
        modeSwitchView.getListView().setOnItemClickListener(this);
        addView(modeSwitchView);
        // Runs after the items are set, so the shown list gets exactly one checked mode row.
        selectSwitchItem(settingsItems, mode);
    }


    private void confirmModeSwitch(final int mode) {
        String message = context.getResources().getString(R.string.settings_pad_switch_tips);
        String title = context.getResources().getString(R.string.backup_tips_prompt);

        HintDialogs.show(context, message,
                title,
                new HintConfirmListener(this, mode), this);


    }

    final void onModeConfirmed(int mode) {

        SharedPreferences iosPrefs = SettingsHelper.getInstance(this).getPreferences();
        DeviceConfig.getInstance(null);

        // Any confirmed mode other than 1 stores the opposite of the current pad state and
        // restarts.
        if(mode != MODE_ONE){
            iosPrefs.edit().putBoolean("pad_switch", !DeviceConfig.isPad).commit();

            restartLauncher();
        }

        else{
            boolean padswitch = iosPrefs.getBoolean("pad_switch", false);
            // For mode 1, a restart happens only when phoneMode equals the pad state; otherwise
            // the old selection is checked again and the screen closes.
            if(phoneMode == DeviceConfig.isPad){
                iosPrefs.edit().putBoolean("pad_switch", !DeviceConfig.isPad).commit();
                restartLauncher();
            }

            else{
                selectSwitchItem(settingsItems, intent.getIntExtra("scaling_rule_value_key", currentMode - 1));
                finish();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListEntry entry = (ListEntry) parent.getItemAtPosition(position);
        // The row's value must be a number, as Integer.valueOf throws on anything else.
        int index = Integer.valueOf(entry.getValue());

        DeviceConfig.getInstance(null);
        switch (index) {
            case MODE_ONE:
                // Clicking the mode that is already current does nothing.
                if (currentMode != MODE_ONE) {
                    // A confirmation is asked when the new mode crosses the pad and phone layouts:
                    // mode 1 when phoneMode equals the pad state, mode 2 on a pad, mode 3 off a
                    // pad; other changes are saved at once and the screen closes.
                    if (phoneMode == DeviceConfig.isPad) {
                        confirmModeSwitch(MODE_ONE);
                    } else {
                        saveMode(MODE_ONE);
                        finish();
                    }
                }
                break;
            case MODE_TWO:
                if (currentMode != MODE_TWO) {
                    if (DeviceConfig.isPad) {
                        confirmModeSwitch(MODE_TWO);
                    } else {
                        saveMode(MODE_TWO);
                        finish();
                    }
                }
                break;
            case MODE_THREE:
                if (currentMode != MODE_THREE) {
                    if (!DeviceConfig.isPad) {
                        confirmModeSwitch(MODE_THREE);
                    } else {
                        saveMode(MODE_THREE);
                        finish();
                    }
                }
                break;
        }
    }

    void saveMode(int mode) {
        SharedPreferences sp = getSharedPreferences(modePrefsFile, Context.MODE_PRIVATE);
        // commit writes synchronously, so the mode is stored before finish runs.
        sp.edit().putInt(switchValuesKey, mode).commit();
    }

    void restartLauncher() {
        Launcher launcher = ((LauncherApplication) getApplication()).getLauncher();
        // The workspace is cleared before the restart.
        LauncherModel.clearWorkspace(launcher, true);

        new PadTipsThread(this, "toast").start();

        try {
            // The one-second sleep on the calling thread gives the tips thread time to run before
            // restartProcess.
            Thread.sleep(1000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        launcher.restartProcess();
    }

    // 只勾选指定位置的项
    private void selectSwitchItem(List itemsList, int selectIndex) {
        // The index counts every entry; only SettingsItem rows get a value, e.g. selectIndex 1
        // sets the second entry to "true" and the other items to "false".
        int count = itemsList.size();
        for (int i = 0; i < count; i++) {
            ListEntry e = (ListEntry) itemsList.get(i);
            if (e instanceof SettingsItem) {
                SettingsItem si = (SettingsItem) e;
                si.value = i == selectIndex ? "true" : "false";
            }
        }
    }

}
