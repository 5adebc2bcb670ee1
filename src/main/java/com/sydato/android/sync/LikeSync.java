/*
 * syncLikes checks the session on the caller's thread, then does the rest on a single background
 * thread. There it builds a Retrofit client and fetches the likes, with the session data as the
 * Authorization header. It then replaces the cache's contents with the result and posts
 * LikeSyncCompleted on the EventBus. A failed request is logged and leaves the cache as it was.
 */
package com.sydato.android.sync;

import android.content.Context;
import android.util.Log;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.messaging.event.LikeSyncCompleted;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.payload.LikePayload;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Brings the signed-in user's likes from the server into their like cache, then tells the app.
 */
public class LikeSync {

    interface LikesApi {
        @GET("api/likes/")
        Call<List<Like>> getLikes(@Header("Authorization") String sessionToken);
    }

    /**
     * A single worker thread, so overlapping syncs run one after another instead of writing the
     * cache together.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void syncLikes(Context context) {
        // The application context is kept instead of the given one, so the background task does
        // not hold on to a shorter-lived context.
        final Context appContext = context.getApplicationContext();
        if (!SessionState.getInstance(appContext).isUserLoggedIn()) {
            return;
        }
        // The cache is chosen now, for the user signed in at call time, not when the task runs.
        final LikeCache cache = LikeCache.getLikeCacheForCurrentUser(appContext);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LikesApi api = new Retrofit.Builder()
                            .baseUrl(Settings.getAPIHost(appContext) + "/")
                            .addConverterFactory(GsonConverterFactory.create(new LikePayload().getGson()))
                            .build()
                            .create(LikesApi.class);
                    Response<List<Like>> response = api.getLikes(SessionState.getInstance(appContext).getData()).execute();
                    // A failed status, an empty body or a missing cache skips both the update and
                    // the event; nothing retries.
                    if (response.isSuccessful() && response.body() != null && cache != null) {
                        // Clears first so that likes removed on the server disappear locally.
                        cache.deleteAll();
                        for (Like like : response.body()) {
                            cache.write(like);
                        }
                        EventBus.getDefault().post(new LikeSyncCompleted());
                    }
                } catch (IOException e) {
                    // A network failure only logs a warning and posts no event.
                    Log.w("LikeSync", "like sync failed", e);
                }
            }
        });
    }
}
