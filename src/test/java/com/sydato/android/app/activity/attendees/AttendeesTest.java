package com.sydato.android.app.activity.attendees;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import static com.sydato.android.AppWorld.findText;
import com.sydato.android.R;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.Invitation;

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
    public void tearDown() {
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
    public void anAttendeeOfTheListIsAskedToConnect() throws Exception {
        Intent intent = new Intent(world.context, AttendeesActivity.class);
        new GuideParams(1).setAsExtras(intent);
        final AttendeesActivity activity = Robolectric.buildActivity(AttendeesActivity.class, intent).setup().get();
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), "Ben Okafor") != null);
        rowOf(activity, "Ben Okafor").findViewById(R.id.connectAction).performClick();
        AppWorld.confirmDialog();

        AppWorld.waitFor(() -> invitations().size() == 1);
        AppWorld.waitFor(() -> rowOf(activity, "Ben Okafor").findViewById(R.id.cancelAction).getVisibility() == View.VISIBLE);
        assertEquals("1002", invitations().get(0).getInvitee().getIdLegacy());
    }
}
