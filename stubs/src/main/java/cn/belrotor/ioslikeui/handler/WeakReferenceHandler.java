// Stand-in for the ioslikeui UI library (cn.belrotor.ioslikeui), a library not in this project;
// only the members the launcher calls.
package cn.belrotor.ioslikeui.handler;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so queued messages do not keep a closed
 * screen alive; getOwner() is null once the owner is gone.
 */
public class WeakReferenceHandler extends Handler {
    private final WeakReference<Object> owner;

    public WeakReferenceHandler(Object owner) {
        super(android.os.Looper.getMainLooper());
        this.owner = new WeakReference<Object>(owner);
    }

    public Object getOwner() {
        return owner.get();
    }
}
