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
        AttendeesAdapter adapter = new AttendeesAdapter(world.context, null, false, false);
        java.util.List<com.sydato.android.rest.model.User> three = new java.util.ArrayList<>();
        for (String name : new String[] {"Ann", "Ben", "Cho"}) {
            three.add(new com.google.gson.Gson().fromJson("{\"f\": \"" + name + "\", \"uid\": \"" + name + "\"}",
                    com.sydato.android.rest.model.Attendee.class));
        }
        adapter.setAllItems(three);
        int rows = adapter.getItemCount();
        adapter.removeItemsInRange(rows - 2, 2);
        assertEquals(rows - 2, adapter.getItemCount());
        adapter.addItems(java.util.Collections.singletonList(new AttendeeAdapterItem<>(three.get(2), 0)), adapter.getItemCount());
        assertEquals(rows - 1, adapter.getItemCount());
    }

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

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2400dp")
    public void aNewUserWhoChecksInIsAmongTheAttendees() throws Exception {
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
        assertTrue(AttendeeAlertBannerView.shouldShowAlertBanner(world.context));

        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsAvatar).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        ((EditText) settings.findViewById(R.id.settingsPosition)).setText("Lead Engineer");
        ((EditText) settings.findViewById(R.id.settingsPhoneNumber)).setText("not a number");
        settings.findViewById(R.id.settingsSave).performClick();
        assertEquals("Please enter a valid phone number.", ((TextView) settings.findViewById(R.id.settingsError)).getText().toString());

        ((EditText) settings.findViewById(R.id.settingsPhoneNumber)).setText("+1 555 0100");
        settings.findViewById(R.id.settingsSave).performClick();
        AppWorld.waitFor(() -> "Lead Engineer".equals(GlobalsUtil.CURRENT_USER.getAppProfile().getPosition()));
        assertFalse(AttendeeAlertBannerView.shouldShowAlertBanner(world.context));
        assertEquals("+1 555 0100", GlobalsUtil.CURRENT_USER.getPhoneNumber());
    }

    @Test
    public void anAttendeeOfTheListIsAskedToConnectAfterALogInThatReloadsTheList() throws Exception {
        com.sydato.android.util.AccountUtil.setCurrentUser(world.context, null);
        SessionState.getInstance(world.context).clearData();
        Intent intent = new Intent(world.context, AttendeesActivity.class);
        new GuideParams(1).setAsExtras(intent);
        final AttendeesActivity activity = Robolectric.buildActivity(AttendeesActivity.class, intent).setup().get();
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), "Ben Okafor") != null);
        View connect = rowOf(activity, "Ben Okafor").findViewById(R.id.connectAction);
        final Object clicked = ((OutboundActionView) connect.getParent()).getUser();
        connect.performClick();
        Intent logIn = shadowOf(activity).getNextStartedActivity();
        // The log-in reloads the list, with new user objects, before the result arrives.
        world.signIn("ann@example.com");
        AppWorld.waitFor(() -> ((OutboundActionView) rowOf(activity, "Ben Okafor").findViewById(R.id.connectAction).getParent()).getUser() != clicked);
        shadowOf(activity).receiveResult(logIn, android.app.Activity.RESULT_OK, null);

        AppWorld.waitFor(() -> invitations().size() == 1);
        assertEquals("1002", invitations().get(0).getInvitee().getIdLegacy());
    }
}
