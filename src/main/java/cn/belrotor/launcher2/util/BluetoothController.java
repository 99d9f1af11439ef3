/*
 * Switches the Bluetooth adapter through one shared controller per platform type; with type 0
 * every call does nothing and the adapter reads as off. Callers pass the adapter on each call, and
 * the listener set beforehand hears of each switch the adapter accepted.
 */
package cn.belrotor.launcher2.util;

import android.bluetooth.BluetoothAdapter;

/**
 * Turns Bluetooth on and off; on a device without Bluetooth (platform type 0) it stays off. The
 * listener hears of the switch as it starts.
 */
public class BluetoothController {
    private static BluetoothController instance;
    private final int platformType;
    private BluetoothStateListener listener;

    private BluetoothController(int platformType) {
        this.platformType = platformType;
    }

    public static synchronized BluetoothController getInstance(int platformType) {
        // Asking with another platform type replaces the shared instance, so the listener set on
        // the old one is dropped.
        if (instance == null || instance.platformType != platformType) {
            instance = new BluetoothController(platformType);
        }
        return instance;
    }

    public void setListener(BluetoothStateListener listener) {
        this.listener = listener;
    }

    public boolean isEnabled(BluetoothAdapter adapter) {
        return platformType != 0 && adapter.isEnabled();
    }

    public void enable(BluetoothAdapter adapter) {
        // The listener gets TURNING_ON only when enable() reports success; the state marks the
        // start of the change, not its end.
        if (platformType != 0 && adapter.enable() && listener != null) {
            listener.onBluetoothStateChanged(BluetoothAdapter.STATE_TURNING_ON);
        }
    }

    public void disable(BluetoothAdapter adapter) {
        if (platformType != 0 && adapter.disable() && listener != null) {
            listener.onBluetoothStateChanged(BluetoothAdapter.STATE_TURNING_OFF);
        }
    }
}
