/*
 * Robolectric tests for the footer button of the session details screen, using sessions 102 and
 * 103 of guide 1. Each test opens the guide, keeps its DaoSession to read or edit session rows
 * directly, and builds EventDetailsActivity from EventDetailsActivity.getIntent. Changes are
 * checked on the button first and then on the test server, through syncedStatus, which reads the
 * signed-in user's My Schedule items over HTTP. The last test calls LimitedViewModel directly to
 * compare status strings.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sydato.android.AppWorld;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.ContextMenuMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionActionTest {

    private AppWorld world;
    private DaoSession guide;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        // Guide 1's DaoSession, used to load, change and save session rows before a screen reads
        // them.
        guide = Persistence.GUIDE_SESSION.get(1);
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    @Test
    public void aSessionWhoseRegistrationOpensLaterHasItsButtonDimmedByTheAlphaItsResourceHolds() {
        GuideEvent session = guide.getGuideEventDao().load(102L);
        // A registration start far ahead, saved before the screen is built so the screen reads the
        // changed row; the button must then be disabled and dimmed to 0.4 alpha, within 0.001.
        session.setRegistrationStartTime("2030-01-01T09:00:00");
        guide.getGuideEventDao().update(session);

        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(world.context, 1, 102)).setup().get();
        View button = activity.findViewById(R.id.eventDetailsFooterButton);
        assertFalse(button.isEnabled());
        assertEquals(0.4f, button.getAlpha(), 0.001f);
    }

    /**
     * The registration status of the session in the signed-in user's synced My Schedule, or -1.
     */
    private int syncedStatus(long sessionId) throws Exception {
        // Sends the stored session data as the Authorization header, as it is, to the server's My
        // Schedule endpoint.
        okhttp3.Request request = new okhttp3.Request.Builder().url(world.server.url() + "/api/my-schedule-items/")
                .header("Authorization", SessionState.getInstance(world.context).getData()).build();
        // try-with-resources closes the response whether or not a record is found.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // Returns the status of the first item whose event_id matches and that has a
            // registration_status field; items without the field are skipped.
            for (JsonElement item : new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonArray("items")) {
                JsonObject record = item.getAsJsonObject();
                if (record.get("event_id").getAsLong() == sessionId && record.has("registration_status")) {
                    return record.get("registration_status").getAsInt();
                }
            }
        }
        return -1;
    }

    @Test
    public void theLimitedSessionsButtonShowsTheRegistrationAndItsSyncedRecordGetsIt() throws Exception {
        // Signs in before the screen is built, so the button can offer registration as soon as it
        // is enabled.
        world.signIn("ann@example.com");
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(world.context, 1, 103)).setup().get();
        final View button = activity.findViewById(R.id.eventDetailsFooterButton);
        final TextView text = (TextView) button.findViewById(R.id.text);
        // Waits for both the Register text and the enabled state, since either may come later.
        AppWorld.waitFor(() -> "Register".contentEquals(text.getText()) && button.isEnabled());

        // The click asks for a reminder through a context menu; the test answers it directly with
        // the 15-minute item of REMINDER_GROUP.
        button.performClick();
        activity.onContextItemSelected(new org.robolectric.fakes.RoboMenu().add(ContextMenuMethods.REMINDER_GROUP, 15, 0, "15"));
        AppWorld.waitFor(() -> "Unregister".contentEquals(text.getText()));
        // The button's text changes first; the server's record is then polled until it shows
        // REGISTERED.
        AppWorld.waitFor(() -> syncedStatus(103) == EventRegistration.REGISTERED);

        // Unregistering needs a confirmation dialog tagged UNREGISTER_DIALOG; idling commits it so
        // it can be found and confirmed.
        button.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNREGISTER_DIALOG"))
                .getView().findViewById(R.id.positive_button).performClick();
        AppWorld.waitFor(() -> "Register".contentEquals(text.getText()));
        AppWorld.waitFor(() -> syncedStatus(103) == EventRegistration.NONE);
    }

    @Test
    public void aFullSessionWithAWaitListIsJoinedThroughItsButton() throws Exception {
        // The app's database outlives a test; earlier tests' items are not this user's.
        new com.sydato.android.persistence.GuidebookDatabase(world.context).newAppSession().getMyScheduleItemDao().deleteAll();
        // Two other users register for session 103 through the API with their own JWTs, after
        // which the test expects the session to be full; each response is closed.
        for (String email : new String[] {"ben@example.com", "cho@example.com"}) {
            new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(world.server.url() + "/api/events/103/registration/")
                    .header("Authorization", "JWT " + world.server.signIn(email))
                    .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{}")).build()).execute().close();
        }
        // The screen is built before Ann signs in; the text it shows comes after her sign-in.
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(world.context, 1, 103)).setup().get();
        final View button = activity.findViewById(R.id.eventDetailsFooterButton);
        final TextView text = (TextView) button.findViewById(R.id.text);
        // The log-in's My Schedule sync has the button read the session's places from the server.
        world.signIn("ann@example.com");
        AppWorld.waitFor(() -> "Join the wait list".contentEquals(text.getText()) && button.isEnabled());

        button.performClick();
        // As in the registration test, the 15-minute reminder answers the context menu, and the
        // server must end with WAITLISTED.
        activity.onContextItemSelected(new org.robolectric.fakes.RoboMenu().add(ContextMenuMethods.REMINDER_GROUP, 15, 0, "15"));
        AppWorld.waitFor(() -> "Leave the wait list".contentEquals(text.getText()));
        AppWorld.waitFor(() -> syncedStatus(103) == EventRegistration.WAITLISTED);
    }

    @Test
    public void onAFullSessionOnlyWaitListedUsersAreToldTheyAreOnTheWaitList() {
        // The activity is only constructed, not set up; the context joins it with guide row 1 and
        // session 103.
        SessionDetailsContext context = new SessionDetailsContext(Robolectric.buildActivity(EventDetailsActivity.class,
                EventDetailsActivity.getIntent(world.context, 1, 103)).get(), guide.getGuideDao().load(1L),
                guide.getGuideEventDao().load(103L));
        // Both models differ only in the registration status; only WAITLISTED gives the wait-list
        // string, and REGISTERED gives the plain full string.
        String waitListed = new LimitedViewModel(context, 0, 2, true, true, true, EventRegistration.WAITLISTED).getStatusString();
        String seated = new LimitedViewModel(context, 0, 2, true, true, true, EventRegistration.REGISTERED).getStatusString();
        assertEquals(world.context.getString(R.string.SESSION_FULL_WAITLIST), waitListed);
        assertEquals(world.context.getString(R.string.SESSION_FULL), seated);
    }
}
