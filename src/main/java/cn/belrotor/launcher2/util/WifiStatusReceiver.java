/*
 * Keeps one shared broadcast receiver for Wi-Fi radio and network-state broadcasts and forwards
 * each broadcast to its listeners. getInstance creates it lazily, and nothing arrives until
 * register attaches it, through the application context, to both actions. Radio changes go to
 * onWifiStateChanged, connection changes to onDataStateChanged.
 */
package cn.belrotor.launcher2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * One receiver for the Wi-Fi broadcasts, handing them to its listeners.
 */
public class WifiStatusReceiver extends BroadcastReceiver {
    private static WifiStatusReceiver instance;
    private final ArrayList<WifiStateListener> listeners = new ArrayList<WifiStateListener>();
    /**
     * Set once register attaches the receiver; later register calls are no-ops.
     */
    private boolean registered;

    public static synchronized WifiStatusReceiver getInstance() {
        if (instance == null) {
            instance = new WifiStatusReceiver();
        }
        return instance;
    }

    public void addListener(WifiStateListener listener) {
        // Duplicates are ignored, so a listener is called once per broadcast even if added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WifiStateListener listener) {
        listeners.remove(listener);
    }

    public void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.getApplicationContext().registerReceiver(this, filter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A broadcast without the extra reads as WIFI_STATE_UNKNOWN.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Iterates over a copy, so a listener may add or remove listeners during its callback
            // without a ConcurrentModificationException.
            for (WifiStateListener l : new ArrayList<WifiStateListener>(listeners)) {
                l.onWifiStateChanged(state);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A missing NetworkInfo counts as disconnected.
            boolean connected = info != null && info.isConnected();
            for (WifiStateListener l : new ArrayList<WifiStateListener>(listeners)) {
                l.onDataStateChanged(connected);
            }
        }
    }
}
