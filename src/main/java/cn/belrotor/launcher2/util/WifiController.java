/*
 * Holds the Wi-Fi manager and switches the radio on or off; when the service is missing, every
 * query returns false and every switch does nothing.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Turns Wi-Fi on and off and tells its state.
 */
public class WifiController {
    private final WifiManager wifi;

    public WifiController(Context context) {
        // Obtained through the application context, so the held manager is tied to the application
        // rather than to the caller's context.
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isEnabled() {
        return wifi != null && wifi.isWifiEnabled();
    }

    public boolean isEnabling() {
        return wifi != null && wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }

    public void enable() {
        if (wifi != null) {
            wifi.setWifiEnabled(true);
        }
    }

    public void disable() {
        if (wifi != null) {
            wifi.setWifiEnabled(false);
        }
    }
}
