package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Runs the model's tasks on the main thread in order: post queues one, add runs it at once when
 * called on the main thread, postIdle waits until the main thread has nothing else to do.
 */
class TaskQueue {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Runnable> idleTasks = new LinkedList<Runnable>();

    void post(Runnable task) {
        handler.post(task);
    }

    void add(Runnable task) {
        // On the main thread the task runs before add returns; from other threads it runs later,
        // after what is already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    void postIdle(final Runnable task) {
        synchronized (idleTasks) {
            // Tasks wait in this list and each idle handler takes the head, so they run in the
            // order postIdle was called.
            idleTasks.add(task);
        }
        // The idle handler is added from the main thread, where Looper.myQueue is the main queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        Runnable next;
                        synchronized (idleTasks) {
                            next = idleTasks.poll();
                        }
                        if (next != null) {
                            next.run();
                        }
                        // false removes the handler after one run, so each postIdle runs exactly
                        // one task.
                        return false;
                    }
                });
            }
        });
    }
}
