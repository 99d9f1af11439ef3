package cn.belrotor.launcher2;

/**
 * Told how one item's download (DownloadTask) goes: its state (0 waiting, 1 loading, 2 paused,
 * 3 downloaded, 4 deleted) and its percent done (-1: none to show).
 */
public interface DownloadListener {
    void onStateChanged(ItemInfo item, int state);

    void onProgressChanged(ItemInfo item, int progress);
}
