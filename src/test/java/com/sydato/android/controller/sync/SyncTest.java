/*
 * Round-trips a My Schedule item and a like through the app's sync code against a local
 * ReplacementServer. setUp starts the server, points the app at it, signs in, stores the token in
 * SessionState and sets GlobalsUtil.CURRENT_USER to a user with legacy id 1001. tearDown clears
 * the session and the global user and stops the server. The test pushes an item up, wipes it
 * locally and pulls it back down, then likes a post over HTTP and syncs likes into LikeCache. Each
 * sync step is asynchronous, so the test polls with waitFor after each one.
 */
package com.sydato.android.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.server.ReplacementServer;
import com.sydato.android.sync.LikeSync;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        server.pointAppAt();
        token = server.signIn("ann@example.com");
        // SessionState is fetched through getInstance here and again in tearDown, so the token set
        // now is the one cleared after the test.
        SessionState.getInstance(context).setData(token);
        User ann = new User();
        ann.setIdLegacy("1001");
        // Legacy id 1001 is the id of the LikeCache checked at the end, where the current user's
        // cache and new LikeCache(context, "1001") must both report the like.
        GlobalsUtil.CURRENT_USER = ann;
    }

    @After
    public void tearDown() {
        SessionState.getInstance(context).clearData();
        GlobalsUtil.CURRENT_USER = null;
        server.stop();
    }

    @Test
    public void myScheduleGoesUpAndComesBackDownAndLikesComeDown() throws Exception {
        MyScheduleItemVersionManager versions = new MyScheduleItemVersionManager();
        final MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        // The app's database outlives a test; earlier tests' items are not this test's.
        dao.deleteAll();
        // The item is stamped with the next version, and the upload counts as done only once
        // getLastSyncedUp equals exactly this value.
        final long version = versions.getNextVersion(context);
        // Id 101, product "demo-conf", prior 900000 and hidden false are the values asserted after
        // the round trip.
        dao.insertOrReplace(new MyScheduleItem(101L, 1L, "demo-conf", 900000L, false, version, 1L, null));

        MyScheduleItemAsyncEdge.getInstance(context).syncUp();
        waitFor(() -> versions.getLastSyncedUp(context) == version);

        // Both the rows and the last-synced-down mark are cleared, so item 101 can only reappear
        // by coming back down from the server.
        dao.deleteAll();
        versions.clearLastSyncedDown(context);
        MyScheduleItemAsyncEdge.getInstance(context).syncDown();
        waitFor(() -> dao.load(101L) != null);

        MyScheduleItem restored = dao.load(101L);
        assertEquals(Long.valueOf(900000L), restored.getPrior());
        assertEquals("demo-conf", restored.getProductIdentifier());
        assertFalse(restored.getHidden());

        // The like is posted straight to the server's likes endpoint with the same JWT, so
        // LikeSync has a like to fetch. The response is closed unread.
        long postId = server.state.firstPostId("demo-conf");
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/likes/")
                .header("Authorization", "JWT " + token)
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"object_id\":" + postId + ",\"content_type\":\"comment.comment\",\"liked\":true}"))
                .build()).execute().close();
        // Only the id is set, since it is all that identifies which post LikeCache is asked about.
        final Post post = new Post();
        post.setId((int) postId);
        LikeSync.syncLikes(context);
        waitFor(() -> new LikeCache(context, "1001").isLiked(post));
        assertTrue(LikeCache.getLikeCacheForCurrentUser(context).isLiked(post));
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 seconds at most), then checks once more and
     * asserts. A condition that is still false fails the test, and an exception from call
     * propagates.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
