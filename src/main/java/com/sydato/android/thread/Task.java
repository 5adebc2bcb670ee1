package com.sydato.android.thread;

/**
 * Work for a view: task() runs off the main thread, then action() gets its result on the main
 * thread, if the view is still there.
 */
public interface Task<V, R> {

    /**
     * Runs on a background thread, so it must not touch views.
     */
    R task();

    void action(V view, R result);
}
