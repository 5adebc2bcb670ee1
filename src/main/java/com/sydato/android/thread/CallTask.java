package com.sydato.android.thread;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A Task whose work is one REST call. A call that fails throws, so action() only ever gets the
 * body of a successful response.
 */
public abstract class CallTask<V, R> implements Task<V, R> {

    public abstract Call<R> call();

    @Override
    public R task() {
        try {
            // Runs synchronously on the calling thread, so this belongs off the main thread, as
            // Tasks runs it.
            Response<R> response = call().execute();
            // Any non-2xx status throws, e.g. a 404 becomes "HTTP 404".
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            return response.body();
        } catch (IOException e) {
            // Wrapped as a RuntimeException so that Tasks catches it and skips action().
            throw new IllegalStateException(e);
        }
    }
}
