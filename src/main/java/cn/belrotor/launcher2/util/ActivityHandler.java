package cn.belrotor.launcher2.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler holding its owner (an activity or view) weakly, so queued messages do
 * not keep it alive; getOwner() is null once the owner is gone.
 */
public class ActivityHandler extends Handler {
    private final WeakReference<Object> owner;

    public ActivityHandler(Object owner) {
        // Bound to the main looper whatever thread builds it, so messages always run on the UI
        // thread.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<Object>(owner);
    }

    public Object getOwner() {
        // Null once the owner is collected; handlers must check before use.
        return owner.get();
    }
}
