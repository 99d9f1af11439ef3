package cn.belrotor.launcher2;

import android.preference.Preference;

/** Settings' launcher chooser row: opens its intent, the home apps' list (ClearPreferredLauncher). */
class LauncherChooserClickListener implements Preference.OnPreferenceClickListener {
    private final Settings settings;
    private final Preference preference;

    LauncherChooserClickListener(Settings settings, Preference preference) {
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        // Starts the intent of the preference given at construction, not that of the clicked
        // argument.
        settings.startActivity(preference.getIntent());
        // Returning true marks the click handled.
        return true;
    }
}
