package com.sydato.android.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tasks {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs the task in the background and hands its result to the view on the main thread. The
     * view is held weakly, so a view that has gone away is not kept alive and gets no result. A
     * task that throws gets no action either.
     */
    public static <V, R> void executeTask(V view, final Task<V, R> task) {
        // Held weakly so a finished screen can be collected while the task still runs.
        final WeakReference<V> viewReference = new WeakReference<>(view);
        // A cached pool starts threads as needed and reuses idle ones.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final R result;
                try {
                    result = task.task();
                } catch (RuntimeException e) {
                    Log.w("Tasks", "task failed", e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked only when the post runs on the main thread, since the view may
                        // have gone in between.
                        V view = viewReference.get();
                        if (view != null) {
                            task.action(view, result);
                        }
                    }
                });
            }
        });
    }
}
