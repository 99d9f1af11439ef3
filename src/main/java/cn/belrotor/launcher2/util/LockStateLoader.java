package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Intent;

/**
 * The app lock of one lock store (its name): a launch of a locked app goes through the verify
 * screen, which returns the app's intent under "appIntent" when the entry is right.
 */
public class LockStateLoader {
    private static final String VERIFY_ACTIVITY = "cn.belrotor.launcher2.ApplockVerifyBox";
    private final String name;

    public LockStateLoader(Activity activity, String name) {
        this.name = name;
    }

    /**
     * Starts the verify screen for appIntent with requestCode; the caller's onActivityResult
     * starts the app. Returns true: the launch is taken over.
     */
    public boolean interceptLaunch(Activity activity, int requestCode, Intent appIntent,
            Object extras, Object options) {
        Intent verify = new Intent().setClassName(activity, VERIFY_ACTIVITY);
        verify.putExtra("appIntent", appIntent);
        verify.putExtra("lockName", name);
        activity.startActivityForResult(verify, requestCode);
        return true;
    }
}
