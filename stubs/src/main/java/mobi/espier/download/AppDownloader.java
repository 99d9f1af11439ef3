// Stand-in for the download library's AppDownloader (mobi.espier.download), which can't be had: it
// downloads a URL to a file on a thread of its own, reporting progress, the end or a failure through
// the caller's Handler; pause stops it (a later start downloads again), delete drops the file, and
// install asks the package installer to install the downloaded file.
package mobi.espier.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppDownloader {
    /** Handler messages: arg1 the percent done; the download ended (file complete); it failed. obj is the file's path. */
    public static final int PROGRESS = 1;
    public static final int FINISHED = 2;
    public static final int FAILED = 3;

    /** The running download of each file. */
    private static final Map<String, Thread> running = new ConcurrentHashMap<String, Thread>();
    private final Context context;

    public AppDownloader(Context context) {
        this.context = context;
    }

    public void start(final String url, final String path, final Handler handler) {
        Thread thread = new Thread("download " + path) {
            @Override
            public void run() {
                download(url, path, handler);
            }
        };
        running.put(path, thread);
        thread.start();
    }

    public void pause(String path) {
        running.remove(path);
    }

    public void delete(String path) {
        pause(path);
        new File(path).delete();
        new File(path + ".part").delete();
    }

    /** Asks the package installer to install the file; false when it is not there (not downloaded). */
    public boolean install(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static void download(String url, String path, Handler handler) {
        File part = new File(path + ".part");
        try {
            part.getParentFile().mkdirs();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            long total = c.getContentLengthLong();
            long done = 0;
            int shown = -1;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (running.get(path) != Thread.currentThread()) {
                        return; // paused or deleted
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        handler.obtainMessage(PROGRESS, percent, 0, path).sendToTarget();
                    }
                }
            }
            if (!part.renameTo(new File(path))) {
                throw new IOException("cannot keep " + path);
            }
            handler.obtainMessage(FINISHED, 100, 0, path).sendToTarget();
        } catch (IOException e) {
            handler.obtainMessage(FAILED, 0, 0, path).sendToTarget();
        } finally {
            running.remove(path, Thread.currentThread());
        }
    }
}
