/*
 * Exercises the attendees feature against AppWorld's server, with the demo guide open and a user
 * signed in. The adapter tests cover removing and appending rows, searching over users that change
 * or go away, and folding requests back. Screen tests cover accepting and removing on a public
 * profile, a new attendee on the list, completing the profile in the settings, and connecting
 * after a log-in. Users are made from JSON with Gson, invitations go through synchronous REST
 * calls, and screens are checked by running the main looper until text or state shows.
 */
package com.sydato.android.app.activity.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import static com.sydato.android.AppWorld.findText;
import com.sydato.android.R;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        world.signIn("ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }


    @Test
    public void aRangeMayEndAtTheLastRowAndItemsMayBeAppendedAfterIt() {
        // An adapter with no listener and both boolean flags off, filled with three attendees made
        // from JSON.
        AttendeesAdapter adapter = new AttendeesAdapter(world.context, null, false, false);
        java.util.List<com.sydato.android.rest.model.User> three = new java.util.ArrayList<>();
        for (String name : new String[] {"Ann", "Ben", "Cho"}) {
            three.add(new com.google.gson.Gson().fromJson("{\"f\": \"" + name + "\", \"uid\": \"" + name + "\"}",
                    com.sydato.android.rest.model.Attendee.class));
        }
        adapter.setAllItems(three);
        // The range removed is the last two rows: with a count of n it starts at n - 2 and ends at
        // n - 1, the last row.
        int rows = adapter.getItemCount();
        adapter.removeItemsInRange(rows - 2, 2);
        assertEquals(rows - 2, adapter.getItemCount());
        // Appends at the position equal to the count, just past the last row, which raises the
        // count from n - 2 to n - 1.
        adapter.addItems(java.util.Collections.singletonList(new AttendeeAdapterItem<>(three.get(2), 0)), adapter.getItemCount());
        assertEquals(rows - 1, adapter.getItemCount());
    }

    @Test
    public void aProfilesAcceptedRequestChangesItsOwnUserAndACancelledRemovalKeepsTheConnection() throws Exception {
        // Ben sends an invitation through the server, so the accept below answers an invitation id
        // that really exists.
        Invitation invitation = (Invitation) new RestClient(Invitation.class).requestSync(NetworkingApi.class, "sendInvitation",
                "JWT " + world.server.signIn("ben@example.com"), new com.sydato.android.rest.payload.InvitationPayload("1001", 1));
        com.sydato.android.rest.model.AttendeeConnection ben = new com.sydato.android.rest.model.AttendeeConnection(
                new com.google.gson.Gson().fromJson("{\"firstName\": \"Ben\", \"user_id\": \"1002\"}", com.sydato.android.rest.model.User.class));
        ben.setConnectionStatus(com.sydato.android.rest.model.AttendeeConnection.ConnectionStatus.INBOUND);
        ben.setInvitationId(invitation.getId());
        com.sydato.android.rest.model.AttendeeConnection minji = new com.sydato.android.rest.model.AttendeeConnection(
                new com.google.gson.Gson().fromJson("{\"firstName\": \"Minji\", \"user_id\": \"1003\"}", com.sydato.android.rest.model.User.class));
        minji.setConnectionStatus(com.sydato.android.rest.model.AttendeeConnection.ConnectionStatus.INBOUND);

        com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity.start(world.context, ben);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity profile = Robolectric.buildActivity(com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity.class, intent).setup().get();
        InboundActionView inbound = (InboundActionView) profile.findViewById(R.id.inboundAction);
        // Shows Ben, accepts, and switches the view to Minji before the answer arrives; the accept
        // must still change Ben, the user it was made for, and leave Minji inbound.
        inbound.refresh(ben);
        profile.findViewById(R.id.actionAccept).performClick();
        inbound.refresh(minji);
        AppWorld.waitFor(() -> ben.getConnectionStatus() == com.sydato.android.rest.model.AttendeeConnection.ConnectionStatus.ACTIVE);
        assertEquals(com.sydato.android.rest.model.AttendeeConnection.ConnectionStatus.INBOUND, minji.getConnectionStatus());

        // A removal of the connection that is cancelled leaves the connection showing.
        minji.setConnectionStatus(com.sydato.android.rest.model.AttendeeConnection.ConnectionStatus.ACTIVE);
        ((OutboundActionView) profile.findViewById(R.id.outboundAction)).refresh(minji);
        // Tapping connected asks whether to remove the connection; the negative button cancels it.
        profile.findViewById(R.id.connected).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted work so that any change from the dialog has happened before the
        // visibility check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.connected).getVisibility());
    }

    /**
     * The uid is the first name, so attendee("Cho", "Park") has the same uid as attendee("Cho",
     * "Kim"); the search test relies on this to update and remove users through new objects.
     */
    private static com.sydato.android.rest.model.User attendee(String name, String lastName) {
        return new com.google.gson.Gson().fromJson("{\"f\": \"" + name + "\", \"l\": \"" + lastName + "\", \"uid\": \"" + name + "\"}",
                com.sydato.android.rest.model.Attendee.class);
    }

    /**
     * Lists the adapter's users in order as full names, each followed by a semicolon, with - for a
     * null entry; for example, Ann Lee and Cho Park give Ann Lee;Cho Park;.
     */
    private static String names(AttendeesAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (com.sydato.android.rest.model.User user : adapter.getAllUsers()) {
            names.append(user == null ? "-" : user.getName(RuntimeEnvironment.getApplication())).append(";");
        }
        return names.toString();
    }

    @Test
    public void usersChangedOrRemovedDuringASearchStaySoAfterItAndTheFirstUserJoinsAnEmptyList() {
        AttendeesAdapter adapter = new AttendeesAdapter(world.context, null, false, false);
        adapter.setAllItems(java.util.Arrays.asList(attendee("Ann", "Lee"), attendee("Ben", "Okafor"), attendee("Cho", "Kim")));
        // Cho is updated while the search for Cho narrows the list, and Ben is removed after an
        // empty search; the final empty search must keep both changes.
        adapter.search("Cho");
        adapter.updateUser(attendee("Cho", "Park"));
        adapter.search("");
        adapter.removeItem(attendee("Ben", "Okafor"));
        adapter.search("");
        assertEquals("Ann Lee;Cho Park;", names(adapter));

        // From an empty list, adding at position 5, past the end, must still make Dana the only
        // user.
        adapter.setAllItems(new java.util.ArrayList<com.sydato.android.rest.model.User>());
        adapter.addItem(attendee("Dana", "Ruiz"), 5);
        adapter.search("");
        assertEquals("Dana Ruiz;", names(adapter));
    }

    @Test
    public void incomingRequestsBelowTheBannerFoldBackToTheFirstTwo() {
        com.sydato.android.model.CurrentUserAttendingEvents.getInstance().setAttendance(1, true);
        AttendeesAdapter adapter = new AttendeesAdapter(world.context, null);
        List<Invitation> invitations = new java.util.ArrayList<>();
        // Three requests inviting the same user; the observer adds up the rows reported removed
        // when they fold back, and that sum must equal the drop in the row count.
        for (String id : new String[] {"1002", "1003", "1004"}) {
            invitations.add(new com.google.gson.Gson().fromJson("{\"id\": " + id + ", \"inviter\": {\"user_id\": \"" + id
                    + "\"}, \"invitee\": {\"user_id\": \"1001\"}}", Invitation.class));
        }
        adapter.setAllItems(new java.util.ArrayList<com.sydato.android.rest.model.Attendee>(), null, invitations);
        adapter.showAllRequests();
        // A one-element array, so the anonymous observer can add to it.
        final int[] removed = {0};
        adapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        int rows = adapter.getItemCount();
        adapter.showLessRequests();
        assertEquals(rows - adapter.getItemCount(), removed[0]);
    }

    /**
     * Climbs from the name's text view to its row view; the name must be showing, or findText
     * returns null and the climb fails.
     */
    private static View rowOf(AttendeesActivity activity, String name) {
        View row = findText(activity.getWindow().getDecorView(), name);
        while (!(row instanceof AttendeeItemView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private List<Invitation> invitations() {
        return (List<Invitation>) new RestClient().requestSync(NetworkingApi.class, "getInvitations",
                SessionState.getInstance(world.context).getData());
    }

    /**
     * The qualifier gives a display 2400dp high, so more rows are laid out as views for findText
     * to search.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2400dp")
    public void aNewUserWhoChecksInIsAmongTheAttendees() throws Exception {
        // Signs Dana up and checks her in with plain HTTP calls to the server, outside the app, so
        // she first reaches the app in the list the screen loads.
        okhttp3.MediaType json = okhttp3.MediaType.parse("application/json");
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        http.newCall(new okhttp3.Request.Builder().url(world.server.url() + "/ua/v1/signup/").post(okhttp3.RequestBody.create(json,
                "{\"email\": \"dana@example.com\", \"password\": \"password4\", \"first_name\": \"Dana\", \"last_name\": \"Ruiz\"}"))
                .build()).execute().close();
        http.newCall(new okhttp3.Request.Builder().url(world.server.url() + "/api/guides/1/attendance/")
                .header("Authorization", "JWT " + world.server.signIn("dana@example.com"))
                .post(okhttp3.RequestBody.create(json, "{}")).build()).execute().close();

        Intent intent = new Intent(world.context, AttendeesActivity.class);
        new GuideParams(1).setAsExtras(intent);
        final AttendeesActivity activity = Robolectric.buildActivity(AttendeesActivity.class, intent).setup().get();
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), "Dana Ruiz") != null);
    }

    @Test
    public void theSettingsCompleteTheProfileThatTheBannerAsksFor() throws Exception {
        com.sydato.android.model.CurrentUserAttendingEvents.getInstance().setAttendance(1, true);
        // The banner shows at the start, before the profile is completed through the settings.
        assertTrue(AttendeeAlertBannerView.shouldShowAlertBanner(world.context));

        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        // The avatar opens a chooser, and its result is fed back as an 8 by 8 bitmap in the data
        // extra.
        settings.findViewById(R.id.settingsAvatar).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        ((EditText) settings.findViewById(R.id.settingsPosition)).setText("Lead Engineer");
        ((EditText) settings.findViewById(R.id.settingsPhoneNumber)).setText("not a number");
        // A phone number that is not a number stops the save and shows this error text.
        settings.findViewById(R.id.settingsSave).performClick();
        assertEquals("Please enter a valid phone number.", ((TextView) settings.findViewById(R.id.settingsError)).getText().toString());

        ((EditText) settings.findViewById(R.id.settingsPhoneNumber)).setText("+1 555 0100");
        settings.findViewById(R.id.settingsSave).performClick();
        // Once the save goes through, the current user has the new position and phone number, and
        // the banner no longer shows.
        AppWorld.waitFor(() -> "Lead Engineer".equals(GlobalsUtil.CURRENT_USER.getAppProfile().getPosition()));
        assertFalse(AttendeeAlertBannerView.shouldShowAlertBanner(world.context));
        assertEquals("+1 555 0100", GlobalsUtil.CURRENT_USER.getPhoneNumber());
    }

    @Test
    public void anAttendeeOfTheListIsAskedToConnectAfterALogInThatReloadsTheList() throws Exception {
        // Signs out in the app only; the server still knows the user for the log-in below.
        com.sydato.android.util.AccountUtil.setCurrentUser(world.context, null);
        SessionState.getInstance(world.context).clearData();
        Intent intent = new Intent(world.context, AttendeesActivity.class);
        new GuideParams(1).setAsExtras(intent);
        final AttendeesActivity activity = Robolectric.buildActivity(AttendeesActivity.class, intent).setup().get();
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), "Ben Okafor") != null);
        View connect = rowOf(activity, "Ben Okafor").findViewById(R.id.connectAction);
        // Keeps the user object of the tapped row, to tell later when the list holds new objects.
        final Object clicked = ((OutboundActionView) connect.getParent()).getUser();
        connect.performClick();
        // Tapping connect while signed out starts the log-in screen.
        Intent logIn = shadowOf(activity).getNextStartedActivity();
        // The log-in reloads the list, with new user objects, before the result arrives.
        world.signIn("ann@example.com");
        // Waits until Ben's row holds a different user object, so the log-in result is handed over
        // only after the list has reloaded.
        AppWorld.waitFor(() -> ((OutboundActionView) rowOf(activity, "Ben Okafor").findViewById(R.id.connectAction).getParent()).getUser() != clicked);
        shadowOf(activity).receiveResult(logIn, android.app.Activity.RESULT_OK, null);

        // Exactly one invitation must exist after the log-in, and it must go to user 1002, the
        // attendee whose connect was tapped.
        AppWorld.waitFor(() -> invitations().size() == 1);
        assertEquals("1002", invitations().get(0).getInvitee().getIdLegacy());
    }
}
