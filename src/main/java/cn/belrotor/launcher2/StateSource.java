package cn.belrotor.launcher2;

/**
 * A source of a count shown as a badge (missed calls, unread notices): it tells its listener when
 * the count changes.
 */
public interface StateSource {
    void setListener(CounterCallback listener);

    void removeListener(CounterCallback listener);

    Object getState(Object parms);
}
