package com.sydato.android.network;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one at a time, in the order they were queued. clear() drops every request that has
 * not delivered its result yet, for example when the user signs out.
 */
public class RequestQueue {

    private static final RequestQueue INSTANCE = new RequestQueue();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Weak, so a request that has run and been let go of leaves the set by itself.
    private final Set<Task<?>> pending = Collections.newSetFromMap(new WeakHashMap<Task<?>, Boolean>());

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void queue(Task<?> request) {
        pending.add(request);
        // onPreExecute runs here, on the caller's thread and under this lock.
        request.queueOn(executor);
    }

    public synchronized void clear() {
        for (Task<?> request : pending) {
            // Cancelling stops delivery only: a running request still finishes its call, but its
            // onPostExecute is skipped.
            request.cancel();
        }
        pending.clear();
    }
}
