package com.sydato.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread: onPreExecute runs on the caller's thread, execute() on a
 * background thread, and onPostExecute back on the main thread, unless the work was cancelled.
 */
public abstract class Task<T> {

    /**
     * Thrown by execute() to stop the work; onPostExecute is then skipped.
     */
    public static class Cancelled extends Exception {
    }

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    /**
     * volatile: written on the worker thread, read on the main thread.
     */
    private volatile T result;
    private volatile boolean cancelled;

    protected abstract T execute() throws Cancelled;

    protected void onPreExecute() {
    }

    protected void onPostExecute() {
    }

    public T getResult() {
        return result;
    }

    public boolean hasResult() {
        // A null result counts as none, so execute() can return null to mean failure.
        return result != null;
    }

    /**
     * Runs the task alongside any others.
     */
    public void queue() {
        queueOn(POOL);
    }

    /**
     * Runs the task after every task queued serially before it.
     */
    public void queueSerial() {
        queueOn(SERIAL);
    }

    /**
     * Drops the task: a result that arrives later is not delivered.
     */
    public void cancel() {
        cancelled = true;
    }

    void queueOn(Executor executor) {
        // Runs on the caller's thread before the work is handed off.
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    result = execute();
                } catch (Cancelled e) {
                    // The post below still happens, and its check skips onPostExecute.
                    cancelled = true;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel() at any point before this drops the result, even after
                        // execute() has finished.
                        if (!cancelled) {
                            onPostExecute();
                        }
                    }
                });
            }
        });
    }
}
