/*
 * Runs one app download through an integer state machine whose values getLabel names: 0 waiting, 1
 * loading, 2 paused, 3 install, 4 deleted. setUrl and setFileName must be called before any
 * transfer, since every AppDownloader call targets DOWNLOAD_DIR + fileName + "-espier.apk".
 * toggleDownload, startDownload and deleteDownload change the state and report it to the optional
 * DownloadListener, while AppDownloader sends its events to the Handler built around
 * DownloadHandlerCallback, which holds this task.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;

import cn.belrotor.ioslikeui.HintDialogs;
import mobi.espier.download.AppDownloader;
import mobi.espier.launcher6.R;

public class DownloadTask {
    /**
     * Resolved once at class load from the external storage root; the trailing slash lets file
     * names be appended directly.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download/";
    private final String title;
    /**
     * 下载状态
     */
    int state = 0;
    /**
     * 下载完成后，拼接在download后面的名字
     */
    private String fileName = null;
    /**
     * 下载链接
     */
    String packageUrl;
    int progress;
    int errorCode;
    DownloadListener listener;
    AppDownloader downloader = null;
    private final Handler handler = new Handler(new DownloadHandlerCallback(this));
    final ItemInfo item;
    final Context context;

    public DownloadTask(final Context context, final ItemInfo item) {
        this.context = context;
        this.item = item;
        this.title = this.item.getTitle();
        this.downloader = new AppDownloader(context);
        this.state = 0;
    }

    /**
     * Maps a tap to the next step: start from waiting, paused or any unknown state, pause while
     * loading, and install when ready. The state changes only after the downloader call returns,
     * and the listener hears the new state once.
     */
    public void toggleDownload() {
        try {
            switch (state) {
                case 0:
                    downloader.start(packageUrl, DOWNLOAD_DIR + fileName + "-espier.apk", handler);
                    state = 1;
                    break;
                case 1:
                    downloader.pause(DOWNLOAD_DIR + fileName + "-espier.apk");
                    state = 2;
                    break;
                case 2:
                    downloader.start(packageUrl, DOWNLOAD_DIR + fileName + "-espier.apk", handler);
                    state = 1;
                    break;
                case 3:
                    // If install returns false the download is started again and the task goes
                    // back to loading.
                    if (!downloader.install(DOWNLOAD_DIR + fileName + "-espier.apk")) {
                        downloader.start(packageUrl, DOWNLOAD_DIR + fileName + "-espier.apk", handler);
                        state = 1;
                    } else {
                        if (context instanceof Launcher) {
                            ((Launcher) context).closeFolderOrGarden();
                        }
                    }
                    break;
                default:
                    downloader.start(packageUrl, DOWNLOAD_DIR + fileName + "-espier.apk", handler);
                    state = 1;
                    break;
            }
            if (listener != null) {
                listener.onStateChanged(item, state);
            }
        } catch (Exception e) {
            // A failing start or pause leaves the old state in place, so it is forced to paused
            // and announced, letting the next tap retry the start; e.g. a start failing from 0
            // ends in 2. A failure in state 3 keeps state 3 and sends no notice.
            HintDialogs.showErrorHint(context);
            //安装时出现异常，保持之前的状态
            if (state != 3) {
                state = 2;
                if (listener != null) {
                    listener.onStateChanged(item, state);
                }
            }
        }
    }

    /**
     * Marks the task deleted and sends progress -1, the same value setListener sends when a
     * listener is attached.
     */
    public void deleteDownload() {
        try {
            downloader.delete(DOWNLOAD_DIR + fileName + "-espier.apk");
            state = 4;
            if (listener != null) {
                listener.onStateChanged(item, state);
                listener.onProgressChanged(item, -1);
            }
        } catch (Exception e) {
            HintDialogs.showErrorHint(context);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Starts only with a non-empty URL; otherwise the task stays waiting. Unlike toggleDownload, a
     * successful start is not reported to the listener; only a failure is, and it leaves the task
     * paused.
     */
    public void startDownload() {
        if (packageUrl != null && !packageUrl.equals("")) {
            try {
                downloader.start(packageUrl, DOWNLOAD_DIR + fileName + "-espier.apk", handler);
                state = 1;
            } catch (Exception e) {
                HintDialogs.showErrorHint(context);
                state = 2;
                if (listener != null) {
                    listener.onStateChanged(item, state);
                }
            }
        } else {
            state = 0;
        }
    }

    public void setListener(DownloadListener li) {
        this.listener = li;
        if (listener != null) {
            // A newly attached listener immediately receives progress -1 and the current state, so
            // it reflects the task without waiting for the next change.
            listener.onProgressChanged(item, -1);
            listener.onStateChanged(item, state);
        }
    }

    public String getLabel() {
        Resources res = context.getResources();
        String label = null;
        switch (state) {
            case 0:
                label = res.getString(R.string.appdownload_waiting);
                break;
            case 1:
                label = res.getString(R.string.appdownload_loading);
                break;
            case 2:
                label = res.getString(R.string.appdownload_paused);
                break;
            case 3:
                label = res.getString(R.string.appdownload_install);
                break;
            case 4:
                // The deleted state shows the app's title.
                label = title;
                break;
            // Unknown states fall back to the title, like the deleted state.
            default:
                label = title;
                break;
        }
        return label;
    }

    /**
     * 设置下载完成后的文件名
     *
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 设置下载链接
     *
     * @param packageUrl
     */
    public void setUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }
}
