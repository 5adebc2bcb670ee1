package com.sydato.android.controller.sync;

import android.content.Context;
import android.util.Log;

import com.sydato.android.network.ApiAdapterProvider;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One kind of the user's records kept in step with the server: uploads and downloads run one at a
 * time in the background, and a failed one is logged under the tag.
 */
abstract class AsyncEdge {

    protected final Context context;
    private final String tag;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    AsyncEdge(Context context, String tag) {
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    /**
     * Whether the edge belongs to the application of the context; a new application, as a
     * restarted process has, gets its own.
     */
    boolean servesApplicationOf(Context other) {
        return context == other.getApplicationContext();
    }

    public void syncUp() {
        run(true);
    }

    public void syncDown() {
        run(false);
    }

    private void run(final boolean up) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (up) {
                        up();
                    } else {
                        down();
                    }
                } catch (IOException e) {
                    Log.w(tag, up ? "sync up failed" : "sync down failed", e);
                }
            }
        });
    }

    protected SyncApi api() {
        return ApiAdapterProvider.get(context).create(SyncApi.class);
    }

    protected abstract void up() throws IOException;

    protected abstract void down() throws IOException;
}
