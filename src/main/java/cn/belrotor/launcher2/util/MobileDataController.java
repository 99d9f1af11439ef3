/*
 * Turns mobile data on or off and reports its state, choosing the route by SDK level. From
 * Gingerbread (API 9) up, it calls AppWidgetUtils with the ConnectivityManager fetched in the
 * constructor. Below that, enable and disable open the phone app's settings screen so the user
 * changes data there. The state query takes the AppWidgetUtils route on both branches, because the
 * legacy helper delegates to the direct one.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import cn.belrotor.launcher2.SystemVersion;

import mobi.espier.launcher6.R;

public class MobileDataController {
    Context context;
    ConnectivityManager cm;
    public MobileDataController(Context context) {
        this.context = context;
        // The service is looked up once here and reused by every direct enable, disable and state
        // call.
        this.cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void enableMobileDataDirect() {
        AppWidgetUtils.setMobileDataEnabled(cm, true);
    }

    private void openGprsSettings() {
        // Starts the com.android.phone Settings activity explicitly by class name as a launcher
        // MAIN intent. Any exception from startActivity, such as the activity not existing, is
        // logged and reported with a short toast instead of propagating to the caller.
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClassName("com.android.phone", "com.android.phone.Settings");
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.open_gprs_setting_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void openGprsSettingsForEnable() {
        openGprsSettings();
    }

    private boolean isMobileDataEnabledLegacy() {
        return isMobileDataEnabledDirect();
    }

    private boolean isMobileDataEnabledDirect() {
        return AppWidgetUtils.isMobileDataEnabled(cm);
    }

    private void disableMobileDataDirect() {
        AppWidgetUtils.setMobileDataEnabled(cm, false);
    }

    private void openGprsSettingsForDisable() {
        openGprsSettings();
    }

    // Below SDK level 9 the phone settings screen is opened instead of switching directly
    public void enableMobileData() {
        int apiVersion = SystemVersion.getSdkInt();
        if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
            enableMobileDataDirect();
        } else {
            openGprsSettingsForEnable();
        }
    }

    public void disableMobileData() {
        int apiVersion = SystemVersion.getSdkInt();
        if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
            disableMobileDataDirect();
        } else {
            openGprsSettingsForDisable();
        }
    }

    public boolean isMobileDataEnabled() {
        int apiVersion = SystemVersion.getSdkInt();
        if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
            return isMobileDataEnabledDirect();
        } else {
            return isMobileDataEnabledLegacy();
        }
    }
}
