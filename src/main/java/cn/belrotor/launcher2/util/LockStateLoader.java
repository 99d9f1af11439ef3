package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A lock switched by its name (the app lock, the garden); both ask for the one pattern or password
 * the lock settings store. A launch of a locked app goes through the verify screen of the lock's
 * mode, which returns the app's intent under "appIntent" when the entry is right.
 */
public class LockStateLoader {
    private static final String[] VERIFY_ACTIVITIES = { "cn.belrotor.launcher2.VerifyLockPatternActivity",
            "cn.belrotor.launcher2.VerifyIPhoneLockPasswordActivity" };
    private static final String[] SET_ACTIVITIES = { "cn.belrotor.launcher2.SetLockPatternActivity",
            "cn.belrotor.launcher2.SetIPhoneLockPasswordActivity" };
    private final String name;
    private final Context context;

    public LockStateLoader(Activity activity, String name) {
        this.name = name;
        // Only the application context is kept, so the loader does not hold the activity.
        this.context = activity.getApplicationContext();
    }

    /** The lock's password and pattern. */
    public LockState getLockState() {
        // Every name shares the one "launcher" lock; the name only picks the on/off switch.
        return new LockState(context, "launcher");
    }

    /** The lock is switched on in the settings (home_settings, garden_switch for the garden). */
    public boolean isEnabled() {
        // Example: the name "garden" reads "garden_switch"; off while never set.
        return context.getSharedPreferences("home_settings", Context.MODE_PRIVATE).getBoolean(name + "_switch", false);
    }

    /** 0: the lock asks for its pattern; 1: for its password. */
    public int getMode() {
        // A stored pattern wins; with neither stored this still returns 1.
        return getLockState().hasPatternLock() ? 0 : 1;
    }

    /**
     * Starts the verify screen for appIntent with requestCode; the caller's onActivityResult
     * starts the app. Returns true: the launch is taken over; false: no lock is set.
     */
    public boolean interceptLaunch(Activity activity, int requestCode, Intent appIntent,
            Object extras, Object options) {
        LockState state = getLockState();
        if (!state.hasPatternLock() && !state.hasPasswordLock()) {
            return false;
        }
        // getMode gives index 0 or 1, which picks the verify screen.
        Intent verify = new Intent().setClassName(activity, VERIFY_ACTIVITIES[getMode()]);
        verify.putExtra("appIntent", appIntent);
        verify.putExtra("lockName", name);
        activity.startActivityForResult(verify, requestCode);
        return true;
    }

    /** The item menu's lock flow for an app already locked: verify first, as interceptLaunch. */
    public boolean startLockFlow(Activity activity, int requestCode, Intent appIntent,
            Object extras, Object options) {
        return interceptLaunch(activity, requestCode, appIntent, extras, options);
    }

    /** Starts the screen that sets a new pattern (type 0) or passcode (1), with requestCode. */
    public void startLock(Activity activity, int requestCode, int type) {
        // type must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        activity.startActivityForResult(new Intent().setClassName(activity, SET_ACTIVITIES[type]), requestCode);
    }
}
