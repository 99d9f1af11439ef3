/*
 * A base activity that starts apps through the app lock and applies launch animations.
 * splitComponent reduces an intent to a package and class pair, and launchWithAppLock looks that
 * pair up in the app-lock provider. A match hands the intent to Launcher.appLock. A result with
 * request code 4 starts the intent returned in the appIntent extra. The last resumed instance is
 * stored in a static field, and the effects setting is read again on each resume.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.List;

import mobi.espier.launcher6.R;

public class CommonActivity extends MultiLanguageBaseActivity {
    public static final String[] idColumns = new String[] { "_id" };
    public static CommonActivity instance;
    private boolean effectsAnimationEnabled = true;

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        loadEffectsSetting();
    }

    /**
     * Returns {package, class}. When there is no component, the first slot gets the intent URI
     * instead and the second stays empty. If the URI contains both launchFlags and sourceBounds,
     * the ";"-separated parts carrying either are dropped: "a;launchFlags=1;b" becomes "a;b". The
     * two browser shortcut types map to their type string.
     */
    public static String[] splitComponent(Intent appIntent) {
        String[] comps = new String[] { "", "" };
        ComponentName cn = appIntent.getComponent();
        if (cn != null) {
            comps[0] = cn.getPackageName();
            comps[1] = cn.getClassName();
        } else if (appIntent.toUri(0).contains("launchFlags") && appIntent.toUri(0).contains("sourceBounds")) {
            String uri = appIntent.toUri(0);
            String[] uris = uri.split(";");
            StringBuffer txt = new StringBuffer();
            if (uris.length > 0) {
                for (int i = 0; i < uris.length; i++) {
                    if (!uris[i].contains("launchFlags") && !uris[i].contains("sourceBounds")) {
                        txt.append(uris[i]);
                        if (i < uris.length - 1) {
                            txt.append(";");
                        }
                    }
                }
            }
            comps[0] = txt.toString();
        } else if ("shortcut.browser.espierhome".equals(appIntent.getStringExtra("type"))) {
            comps[0] = appIntent.getStringExtra("type");
        } else if ("shortcut.browser.espier".equals(appIntent.getStringExtra("type"))) {
            comps[0] = appIntent.getStringExtra("type");
        } else {
            comps[0] = appIntent.toUri(0);
        }

        // Intents routed through the applications provider carry the real target in a data path of
        // the form applications/<package>/<class>. Any other shape blanks both slots.
        if (comps[0].equals("com.android.providers.applications")
                && comps[1].equals("com.android.providers.applications.ApplicationLauncher")) {
            List<String> data = appIntent.getData().getPathSegments();
            if (data.size() == 3 && data.get(0).equals("applications")) {
                comps[0] = data.get(1);
                comps[1] = data.get(2);
            } else
                comps[0] = comps[1] = "";
        }
        return comps;
    }

    public void launchWithAppLock(Intent appIntent) {
        // The lock check is on when the preference has never been written.
        if (getSharedPreferences("home_settings", MODE_PRIVATE).getBoolean(
                "applock_switch", true)) {
            String comp[] = splitComponent(appIntent);
            ContentResolver contentResolver = getContentResolver();
            String[] args = { comp[0], comp[1] };
            // Only the row count matters, so just _id is requested.
            Cursor cursor = contentResolver.query(AppLockUris.applockUri, idColumns, "pkgName=? AND className=?", args, null);
            // A null cursor skips the lock check, and the app is started directly below.
            if (cursor != null) {
                boolean locked = cursor.getCount() > 0;
                cursor.close();
                if (locked) {
                    // When interceptLaunch returns false, the app starts with the scale
                    // transition. In either case the method returns without reaching the plain
                    // startActivity.
                    if (!Launcher.appLock.interceptLaunch(this, 4, appIntent, null, null)) {
                        startActivity(appIntent);
                        overridePendingTransition(R.anim.scale, R.anim.fade_out_slow);
                    }
                    return;
                }
            }
        }
        startActivity(appIntent);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity made through this class gets the fade/zoom transition when effects
        // are on, including the ones in launchWithAppLock and onActivityResult.
        if (isEffectsAnimationEnabled()) {
            overridePendingTransition(R.anim.app_fade_in_fast, R.anim.zoomout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the same code that launchWithAppLock passes to interceptLaunch. Only RESULT_OK
        // starts the returned intent.
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    case RESULT_OK:
                        Intent appIntent = data.getParcelableExtra("appIntent");
                        startActivity(appIntent);
                        break;
                    default:
                        break;
                }
                break;
        }
    }
    
    private void loadEffectsSetting() {
    	SettingsHelper settingsHelper = SettingsHelper.getInstance(this);
    	SharedPreferences preferences = settingsHelper.getPreferences();
		// Effects default to enabled when the setting is unset.
		effectsAnimationEnabled = preferences.getBoolean("effects_ani_switch", true);
    }
    
    public boolean isEffectsAnimationEnabled() {
    	return effectsAnimationEnabled;
    }
}
