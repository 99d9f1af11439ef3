package cn.belrotor.launcher2;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/**
 * After a home-screen restore (message 19): waits on its own thread until the database thread has
 * written the restored rows, then asks the launcher (message 21) to mark the icon configuration as
 * restored and start again on the restored home screen.
 */
class DataRestoreThread extends Thread {
    private final Handler handler;

    DataRestoreThread(Handler handler, String name) {
        super(name);
        this.handler = handler;
    }

    @Override
    public void run() {
        final CountDownLatch written = new CountDownLatch(1);
        // A Handler runs posts in order, so this one runs after every write posted before it.
        LauncherModel.dbHandler.post(new Runnable() {
            public void run() {
                written.countDown();
            }
        });
        try {
            written.await();
        } catch (InterruptedException e) {
            // If interrupted, message 21 is never sent.
            return;
        }
        handler.sendEmptyMessage(21);
    }
}
