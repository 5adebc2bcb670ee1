/*
 * Push tests that feed payloads into the app's push receiver and check the notifications it posts,
 * where those notifications lead, and the channels the app's installation holds on the push
 * server. setUp opens the guide and keeps a shadow of the notification manager, so each test reads
 * every notification posted since. deliver broadcasts a payload to the app's own receiver and then
 * runs the main looper so that the receiver's work is done before assertions. channels reads the
 * server's installation records over HTTP and is polled with `waitFor`, since subscriptions change
 * after sign-in and sign-out.
 */
package com.sydato.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import com.sydato.android.R;
import com.sydato.android.app.activity.MessageActivity;
import com.sydato.android.app.receiver.PushReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppWorld world;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        // The shadow collects every notification the test posts, read later by
        // getAllNotifications.
        notifications = shadowOf((NotificationManager) world.context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    private void deliver(String payload) {
        // The broadcast is limited to the app's package, so only its own receiver gets the
        // payload.
        world.context.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(world.context.getPackageName())
                .putExtra(PushReceiver.EXTRA_DATA, payload));
        // Runs the main looper so the receiver has handled the payload before any check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessagePushIsTitledWithItsGuideAndOpensTheInboxMessage() throws Exception {
        deliver("{\"m\": \"Badges are at the front desk.\", \"u\": \"gb://guide/1/messages?i=1\"}");

        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        // The title is the guide's name, not text from the payload; the text is the m field.
        assertEquals("Demo Conference", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Badges are at the front desk.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's PendingIntent keeps the intent it wraps, which is opened as a real
        // activity to see that the message loads.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        final MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        AppWorld.waitFor(() -> "Welcome".contentEquals(((TextView) message.findViewById(R.id.messageTitle)).getText()));
    }

    /**
     * The channels that the replacement server's push installations hold for the install.
     */
    private String channels(String installationId) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(world.server.url() + "/parse/classes/_Installation").build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // Walks the results array of the installations response and returns the channels of
            // the record whose installationId matches, as JSON text.
            for (com.google.gson.JsonElement installation : com.google.gson.JsonParser.parseString(response.body().string())
                    .getAsJsonObject().getAsJsonArray("results")) {
                if (installationId.equals(installation.getAsJsonObject().get("installationId").getAsString())) {
                    return installation.getAsJsonObject().get("channels").toString();
                }
            }
        }
        // No matching installation yields an empty string, so the contains checks fail and waitFor
        // keeps polling.
        return "";
    }

    @Test
    public void theInstallsChannelsOnThePushServerFollowTheGuidesAndTheUser() throws Exception {
        final String install = Push.get(world.context).getRegID();
        // The guide channel appears without any sign-in.
        AppWorld.waitFor(() -> channels(install).contains("\"g1\""));
        world.signIn("ann@example.com");
        // The user's channel is gu followed by the user's id, quoted as it appears in the JSON.
        final String user = "\"gu" + com.sydato.android.util.GlobalsUtil.CURRENT_USER.getId() + "\"";
        AppWorld.waitFor(() -> channels(install).contains(user));

        com.sydato.android.util.AccountUtil.setUserSignedOut(world.context);
        // Signing out drops the user channel but keeps the guide channel.
        AppWorld.waitFor(() -> !channels(install).contains(user) && channels(install).contains("\"g1\""));
    }

    @Test
    public void aPushLinkingNowhereShowsNothing() {
        deliver("{\"m\": \"Hello\", \"u\": \"gb://guide/1/nowhere\"}");
        // A link to no known screen posts nothing at all.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void aConnectionRequestLightsTheColourItsResourceHolds() throws Exception {
        world.signIn("ann@example.com");
        // Type 1 addressed to the signed-in user's id makes the receiver post a connection
        // request.
        deliver("{\"t\": 1, \"r\": \"" + com.sydato.android.util.GlobalsUtil.CURRENT_USER.getId() + "\", \"m\": \"Ben wants to connect\"}");

        Notification request = notifications.getAllNotifications().get(0);
        assertNotNull(request);
        // The notification's LED colour comes from the notification_led resource.
        assertEquals(world.context.getResources().getColor(R.color.notification_led), request.ledARGB);
    }
}
