package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import cn.belrotor.ioslikeui.HintDialogs;
import mobi.espier.download.AppDownloader;

/**
 * The downloader's reports to its DownloadTask: the percent done goes to the listener; at the end
 * the task is downloaded (3) and goes on to the install; a failure pauses it (2).
 */
class DownloadHandlerCallback implements Handler.Callback {
    private final DownloadTask task;

    DownloadHandlerCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case AppDownloader.PROGRESS:
                // arg1 is the percent done.
                task.progress = msg.arg1;
                if (task.listener != null) {
                    task.listener.onProgressChanged(task.item, msg.arg1);
                }
                return true;
            case AppDownloader.FINISHED:
                // Progress and state are set before toggleDownload, so it sees a finished
                // download.
                task.progress = 100;
                task.state = 3;
                task.toggleDownload();
                return true;
            case AppDownloader.FAILED:
                // A failure pauses the task, tells the listener and shows an error hint.
                task.state = 2;
                if (task.listener != null) {
                    task.listener.onStateChanged(task.item, task.state);
                }
                HintDialogs.showErrorHint(task.context);
                return true;
            default:
                // Returning false lets other messages go on to the Handler's own handleMessage.
                return false;
        }
    }
}
