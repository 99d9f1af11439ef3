package cn.belrotor.launcher2;

import android.view.View;

import cn.belrotor.launcher2.apphub.AppHubManager;
import cn.belrotor.launcher2.apphub.HubAppItem;

import java.util.HashMap;

/**
 * The App Hub entries' downloads, one DownloadTask each: a tap starts it (then pauses, resumes or
 * installs, as the task goes on); its label and percent show on the entry's icon.
 */
class AppHubDownloads implements DownloadListener {
    private final Launcher launcher;
    /**
     * Keyed by the item object, one task each. A task stays in the map once it is made.
     */
    private final HashMap<ItemInfo, DownloadTask> tasks = new HashMap<ItemInfo, DownloadTask>();

    AppHubDownloads(Launcher launcher) {
        this.launcher = launcher;
    }

    void onTap(AppHubItemInfo item) {
        DownloadTask task = tasks.get(item);
        // Later taps go to the existing task, which picks pause, resume or install from its own
        // state.
        if (task != null) {
            task.toggleDownload();
            return;
        }
        HubAppItem app = AppHubManager.getInstance(launcher, launcher).findItem(item.getAppId());
        // An app the hub no longer lists gets no task, and the tap does nothing.
        if (app == null) {
            return;
        }
        task = new DownloadTask(launcher, item);
        task.setUrl(app.downloadUrl);
        task.setFileName(app.packageName);
        // Put in the map before the listener is set and the download starts, so callbacks find the
        // task.
        tasks.put(item, task);
        task.setListener(this);
        task.startDownload();
        // Shows the first state at once, without waiting for a callback.
        onStateChanged(item, task.getState());
    }

    @Override
    public void onStateChanged(ItemInfo item, int state) {
        DownloadTask task = tasks.get(item);
        // With no task or no label, the item's own title shows.
        String label = task == null ? null : task.getLabel();
        // Every view of a hub item must be a BubbleTextView, or the cast throws.
        for (View view : item.getViews()) {
            ((BubbleTextView) view).setText(label != null ? label : item.getTitle());
        }
    }

    @Override
    public void onProgressChanged(ItemInfo item, int progress) {
        ((AppHubItemInfo) item).setProgress(progress);
    }
}
