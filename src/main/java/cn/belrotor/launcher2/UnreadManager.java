package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Holds the unread plugin's state; the badges are drawn only while it is available.
 */
class UnreadManager {
    private static UnreadManager instance;
    private UnreadInfo info;

    static synchronized UnreadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadManager();
        }
        return instance;
    }

    void update(UnreadInfo info) {
        this.info = info;
    }

    boolean isAvailable() {
        return info != null && info.available;
    }
}
