/*
 * Exercises RestClient against the server of an AppWorld, which is built fresh before each test
 * and stopped after it. Async calls go through call, which passes an Outcome as the callback and
 * waits on AppWorld.waitFor until one of its three fields is set. The first test covers the three
 * endings (a body, an HTTP status and a transport failure) and the DEBUG switch. The second checks
 * that feed cards come back as their card classes and that attendees come back with their names
 * filled in.
 */
package com.sydato.android.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydato.android.AppWorld;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.response.GetAttendeesResponse;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.rest.response.GetUserProfileResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    /**
     * What a call ended in: a body, an HTTP status, or a transport failure.
     */
    private static class Outcome implements RestClient.RestCallback {
        /**
         * The fields stay null or 0 until a callback sets one. ended reads a status of 0 as "no
         * status", which holds because no HTTP response has code 0.
         */
        Object body;
        int status;
        Throwable failure;

        @Override
        public void onSuccess(Response<Object> response) {
            body = response.body();
        }

        @Override
        public void onFailure(Response<Object> response) {
            status = response.code();
        }

        @Override
        public void onFailure(Throwable t) {
            failure = t;
        }

        boolean ended() {
            return body != null || status != 0 || failure != null;
        }
    }

    /**
     * Passes the API interface, method name and arguments to requestAsync, then waits with
     * AppWorld.waitFor until one of the callbacks has recorded an ending.
     */
    private static Outcome call(RestClient client, Class api, String method, Object... params) throws Exception {
        final Outcome outcome = new Outcome();
        client.requestAsync(api, method, outcome, params);
        AppWorld.waitFor(outcome::ended);
        return outcome;
    }

    @Test
    public void anAsyncCallEndsInItsBodyItsHttpErrorOrItsTransportFailure() throws Exception {
        String jwt = "JWT " + world.server.signIn("ann@example.com");
        Outcome profile = call(new RestClient(GetUserProfileResponse.class), AccountApi.class, "getUserProfile", jwt);
        assertEquals("1001", ((GetUserProfileResponse) profile.body).getUser().getIdLegacy());

        // A token the server does not accept ends in onFailure(Response) with status 401, not in a
        // transport failure.
        assertEquals(401, call(new RestClient(GetUserProfileResponse.class), AccountApi.class, "getUserProfile", "JWT nobody").status);

        // With the debug check on, a refusal ends the call as a failure, whether async or sync.
        RestClient.DEBUG = true;
        // DEBUG is a static flag read by every RestClient, so the finally block resets it even
        // when an assertion fails.
        try {
            assertNotNull(call(new RestClient(GetUserProfileResponse.class), AccountApi.class, "getUserProfile", "JWT nobody").failure);
            // The sync form returns null for the refusal rather than throwing.
            assertNull(new RestClient(GetUserProfileResponse.class).requestSync(AccountApi.class, "getUserProfile", "JWT nobody"));
        } finally {
            RestClient.DEBUG = false;
        }

        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves
        // nothing listening on that port, so the call to it fails in transport.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Outcome unreachable = call(new RestClient("http://127.0.0.1:" + closedPort + "/"), AccountApi.class, "getUserProfile", jwt);
        assertNotNull(unreachable.failure);
    }

    @Test
    public void feedCardsTakeTheClassOfTheirCardTypeAndAttendeesTheirShortKeys() throws Exception {
        // requestSync returns Object, so the result is cast to the response class given to the
        // constructor.
        GetFeedResponse feed = (GetFeedResponse) new RestClient(GetFeedResponse.class).requestSync(FeedApi.class, "getFeed", "demo-conf");
        boolean post = false;
        boolean adminPost = false;
        // The flags are ORed over all cards, so each expected card need only appear once, anywhere
        // in the feed.
        for (FeedCard card : feed.getCards()) {
            post |= card instanceof Post && "Who is going to the keynote?".equals(((Post) card).getText());
            adminPost |= card instanceof AdminPost && "Welcome".equals(((AdminPost) card).getTitle());
        }
        assertTrue(post);
        assertTrue(adminPost);

        GetAttendeesResponse attendees = (GetAttendeesResponse) new RestClient().requestSync(NetworkingApi.class, "getAttendees", 1L);
        Attendee ben = null;
        for (Attendee attendee : attendees.getAttendees()) {
            // Keeps the last attendee with legacy id 1002. If none matches, ben stays null and the
            // next line throws NullPointerException.
            ben = "1002".equals(attendee.getIdLegacy()) ? attendee : ben;
        }
        assertEquals("Ben", ben.getFirstName());
        assertEquals("Okafor", ben.getLastName());
    }
}
