package cn.belrotor.launcher2;

/**
 * Told by a StateSource that its count changed: the source and the new value.
 */
public interface CounterCallback {
    void onStateChanged(Object state, Object value);
}
