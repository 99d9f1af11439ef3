package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;

/**
 * An App Hub recommendation: an app not installed yet, named by the intent's package. It stays
 * pending (dimmed) until the app is installed.
 */
public class AppHubItemInfo extends ShortcutInfo {
    /**
     * Starts pending. Only setPending(false) clears it.
     */
    private boolean pending = true;
    private int progress;

    public AppHubItemInfo() {
    }

    public AppHubItemInfo(Intent intent) {
        super(intent);
    }

    public AppHubItemInfo(ContentValues values) {
        super(values);
    }

    /** The hub's id of the app: its package name. */
    public String getAppId() {
        // Null when there is no intent, or when the intent names no package.
        return intent == null ? null : intent.getPackage();
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Views are redrawn on every update so the percent on the icon follows the download.
        invalidateViews();
    }
}
