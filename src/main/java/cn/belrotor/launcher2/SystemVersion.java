package cn.belrotor.launcher2;

import android.os.Build;

/**
 * The platform's API level.
 */
public class SystemVersion {

    public static int getSdkInt() {
        // Read at run time from the device, not from the build's target.
        return Build.VERSION.SDK_INT;
    }
}
