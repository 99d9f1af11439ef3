/*
 * Settings screen backed by the "home_settings" preferences file. It is built from one XML
 * resource and then trimmed for the device: DeviceConfig gives keys to uncheck on the first run
 * and keys to hide, and pad devices lose the sensor switch. Click listeners are attached per
 * feature only when the feature's category key is present in the tree. Temporary action values are
 * reset on every create. Results from child screens, told apart by request code, either close this
 * screen or open the app lock selector, hidden apps or the settings lock.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.Toast;

import cn.belrotor.launcher2.util.LockState;
import cn.belrotor.launcher2.util.Logger;

import mobi.espier.launcher6.R;

public class Settings extends PreferenceActivity {

    public LauncherChooserHelper launcherChooser;

    SharedPreferences prefs;

    public SharedPreferences getPrefs() {
        // Opened lazily in private mode so helpers can read settings before onCreate has run;
        // onCreate then keeps the same instance.
        if (prefs == null) {
            prefs = getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    protected String[] sortOptions = new String[] {
            "system priority", "alphabetical", "installation time", "frequency of use",
    };

    /*
     * icon sort
     */
    private void initIconSortPreference() {
        Preference launcherIconSort = findPreference("icon_sort");
        if (launcherIconSort != null) {
            launcherIconSort.setOnPreferenceClickListener(new IconSortClickListener(this));
        }
    }

    /*
     * launcher chooser
     */
    private void initLauncherChooser() {
        Preference launcherChooserPreference = findPreference("launcher_chooser");
        if (launcherChooserPreference != null) {
            this.launcherChooser = new LauncherChooserHelper(this);
            Intent clearIntent = new Intent(this, ClearPreferredLauncher.class);
            launcherChooserPreference.setIntent(clearIntent);
            launcherChooserPreference.setOnPreferenceClickListener(new LauncherChooserClickListener(this, launcherChooserPreference));
        }
    }

    private boolean hasPreference(String key) {
        return findPreference(key) != null;
    }

    /*
     * backup && restore && reset
     */
    private void initBackupPreference() {
        Preference preference = findPreference("settings_backup");
        if (preference != null) {
            String backupDateString = HomeBackup
                    .getDateString("espier_launcher_backup");
            if (backupDateString != null) {
                preference.setSummary(getString(R.string.backup_prefix)
                        + backupDateString);
            } else {
                preference.setSummary(getString(R.string.backup_prefix)
                        + getString(R.string.settings_store_desc));
            }
            preference.setOnPreferenceClickListener(new BackupClickListener(this));
        }
    }

    private void initRestorePreference() {
        Preference preference = findPreference("settings_restore");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new RestoreClickListener(this));
        }
    }

    private void initResetPreference() {
        Preference preference = findPreference("settings_reset");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new ResetClickListener(this));
        }
    }

    private void initPlaceholder() {
    }

    private void initAppLockPreference() {
        Preference preference = findPreference("applock_chooser");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new AppLockPreferenceClickListener(this));
        }
    }

    private void initGardenPreference() {
        Preference preference = findPreference("garden_chooser");
        if (preference != null)
            preference.setOnPreferenceClickListener(new GardenClickListener(this));
    }

    private void initPadSwitchPreference() {
        CheckBoxPreference prefPadSwitch = (CheckBoxPreference) findPreference("pad_switch");
        if (prefPadSwitch != null) {
            prefPadSwitch.setOnPreferenceClickListener(new PadSwitchClickListener(this,
                    prefPadSwitch));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the XML is loaded so the preference widgets read and write the same file that
        // getPrefs opens.
        getPreferenceManager().setSharedPreferencesName("home_settings");

        prefs = getPrefs();

        addPreferencesFromResource(R.xml.settings_preference);
        PreferenceScreen screen = getPreferenceScreen();
        DeviceConfig dc = DeviceConfig.getInstance(this);

        // The marker key is written only once, so device default-off choices apply only on the
        // first creation and later user changes are not overwritten.
        if (!prefs.contains("settings_has_preference_file")) {
            prefs.edit().putBoolean("settings_has_preference_file", true).commit();

            String[] toUncheck = dc.defaultOffPreferences;
            if (toUncheck != null) {
                for (String key : toUncheck) {
                    Preference preference = findPreference(key);
                    if ((preference != null) && (preference instanceof CheckBoxPreference)) {
                        CheckBoxPreference cbp = (CheckBoxPreference) preference;
                        cbp.setChecked(false);
                    }
                }
            }
        }
        
        // Unchecked before removal so the stored value is false even though the switch no longer
        // appears on the screen.
        if (DeviceConfig.isPad) {
            CheckBoxPreference sensorSwitch = (CheckBoxPreference) findPreference("sensor_switch");
            if (sensorSwitch != null) {
                sensorSwitch.setChecked(false);
            }
            removePreferenceByKey(screen, "sensor_switch");
        }
        
        String[] skippedKeys = dc.hiddenPreferences;
        if (skippedKeys != null) {
            for (String key : skippedKeys) {
                Preference prefToRemove = findPreference(key);
                if (prefToRemove != null) {
                    // A hidden key naming a category is removed from the top of the screen, which
                    // takes all its children with it; other keys are searched for inside each
                    // category.
                    if (prefToRemove instanceof PreferenceCategory) {
                        screen.removePreference(prefToRemove);
                    } else {
                        removePreferenceByKey(screen, key);
                    }
                }
            }
        }

        CheckBoxPreference prefPadSwitch = (CheckBoxPreference) findPreference("pad_switch");
        if (prefPadSwitch != null) {
            // Reset on every creation to match the detected device type, whatever value was
            // stored.
            prefPadSwitch.setChecked(DeviceConfig.isPad);
        }

        // clear temp preferences
        SharedPreferences.Editor ed = prefs.edit();
        // These keys hold one-shot action values and are put back to the same starting values each
        // time the screen is created.
        ed.putString("settings_backup", "0");
        ed.putLong("settings_restore", -1);
        ed.putLong("settings_delete", -1);
        ed.putString("settings_reset", "0");
        ed.commit();

        // Each init step runs only when its parent category exists, so a device that hides a
        // category also skips wiring its listeners.
        if (hasPreference("preferences")) {
            initPadSwitchPreference();
        }

        if (hasPreference("desktop_layout")) {
            initIconSortPreference();
        }

        if (hasPreference("app_access_controll")) {
            initAppLockPreference();
            initGardenPreference();
        }
        if (hasPreference("desktop_management")) {
            initLauncherChooser();
        }
        if (hasPreference("settings_backup_set")) {
            initBackupPreference();
            initRestorePreference();
            initResetPreference();
        }

        initPlaceholder();
    }

    private void removePreferenceByKey(PreferenceScreen screen, String key) {
        int numPrefs = screen.getPreferenceCount();
        for (int i = 0; i < numPrefs; i++) {
            // Expects every top-level entry to be a PreferenceGroup, because a plain preference at
            // the top level would make this cast throw. Only the first group holding the key is
            // changed.
            PreferenceGroup group = (PreferenceGroup) screen.getPreference(i);
            Preference prefToRemove = group.findPreference(key);
            if (prefToRemove != null) {
                group = (PreferenceGroup) screen.getPreference(i);
                group.removePreference(prefToRemove);
                Logger.log("LAUNCHER_SETTINGS",
                        "remove preference " + key);
                break;
            }
        }
    }

    protected void launchAppLockSelector() {
        // The selector gets Enabled=true only when the stored switch is on, external storage is
        // available and the app lock reports enabled. Unavailable storage also shows a centered
        // long toast.
        boolean state = prefs.getBoolean("applock_switch", false);
        Intent intent = new Intent(Settings.this,
                ApplicationSelector.class);

        if (!LockState
                .isSdAvailable()) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.applock_sd_error,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            state = false;
        }

        if (state && Launcher.appLock.isEnabled()) {
            intent.putExtra("Enabled", true);
        } else {
            intent.putExtra("Enabled", false);
        }
        startActivity(intent);
    }

    final void openHiddenApps() {
        startActivity(new Intent(this, HiddenAppSetting.class));
    }

    protected void openSettingsLock() {
        startActivity(new Intent(this, SettingsLockActivity.class));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Returning true marks each click as consumed at the activity level, so the framework does
        // not go on to launch a preference's own intent after its click listener.
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 100 with RESULT_OK closes settings. Request 4 opens the app lock selector, 5 the
        // hidden apps settings, and 80 opens the settings lock, each only on RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        } else if (4 == requestCode && RESULT_OK == resultCode) {
            launchAppLockSelector();
        } else if (5 == requestCode && RESULT_OK == resultCode) {
            openHiddenApps();
        } else if(80 == requestCode && RESULT_OK == resultCode) {
            openSettingsLock();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
