package cn.belrotor.launcher2.util;

/**
 * Told of Wi-Fi radio state changes (WifiManager.WIFI_STATE_*) and of Wi-Fi data connecting.
 */
public interface WifiStateListener {
    void onWifiStateChanged(int state);

    /**
     * True only once Wi-Fi data is connected, not while it is connecting.
     */
    void onDataStateChanged(boolean wifiConnected);
}
