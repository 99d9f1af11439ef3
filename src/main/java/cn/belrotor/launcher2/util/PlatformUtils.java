package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device offers the toggles: 1 when it has Bluetooth, else 0.
 */
public class PlatformUtils {
    public static int getPlatformType(Context context) {
        // Only the Bluetooth feature is checked; every other device gives 0.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ? 1 : 0;
    }
}
