// Stand-in for cn.belrotor.lib.IconManager, a library not in this project; keeps the app's log
// folder: preload makes it and records there the stack trace of a crash, loadMessage reads back the
// latest record.
package cn.belrotor.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class IconManager {
    /** Told the message loadMessage found. */
    public interface MessageCallback {
        void onMessage(String message);
    }

    private static final IconManager instance = new IconManager();
    private File dir;
    private Thread.UncaughtExceptionHandler next;
    /** Records the crash in the log folder, then hands it on to the handler it replaced. */
    private final Thread.UncaughtExceptionHandler recorder = (thread, ex) -> {
        try (PrintStream out = new PrintStream(
                new FileOutputStream(new File(dir, System.currentTimeMillis() + ".log")))) {
            ex.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    };

    public static IconManager getInstance() {
        return instance;
    }

    /** Makes the log folder and records there the crashes the current default handler is told of. */
    public synchronized void preload(Context context) {
        dir = new File(getLogPath(context));
        dir.mkdirs();
        if (Thread.getDefaultUncaughtExceptionHandler() != recorder) {
            next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(recorder);
        }
    }

    public String getLogPath(Context context) {
        return new File(context.getFilesDir(), "log").getAbsolutePath();
    }

    /** The newest record of the log folder, null when there is none. */
    public String loadMessage(Context context, MessageCallback callback) {
        File[] logs = new File(getLogPath(context)).listFiles();
        File newest = null;
        for (File f : logs == null ? new File[0] : logs) {
            if (newest == null || f.lastModified() > newest.lastModified()) {
                newest = f;
            }
        }
        if (newest == null) {
            return null;
        }
        try {
            String message = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
            if (callback != null) {
                callback.onMessage(message);
            }
            return message;
        } catch (IOException e) {
            return null;
        }
    }
}
