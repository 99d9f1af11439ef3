package cn.belrotor.launcher2.util;

/**
 * Told of Bluetooth adapter state changes (BluetoothAdapter.STATE_*).
 */
public interface BluetoothStateListener {
    /**
     * BluetoothController calls this synchronously from enable and disable.
     */
    void onBluetoothStateChanged(int state);
}
