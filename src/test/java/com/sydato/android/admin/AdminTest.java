/*
 * Drives the admin screens under Robolectric against the server that AppWorld starts, with the
 * demo guide open and a user signed in before each test. Each test builds a screen from an intent
 * and runs the main looper until text or state appears. It moves on by clicking and taking the
 * intent that the click started. It checks the outcome by downloading the guide again or by
 * opening a list again. tearDown puts back the system clock that the first test fixes.
 */
package com.sydato.android.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import static com.sydato.android.AppWorld.findList;
import static com.sydato.android.AppWorld.findText;
import com.sydato.android.R;
import com.sydato.android.admin.notifications.activity.AdminEditNotificationActivity;
import com.sydato.android.admin.notifications.activity.AdminNotificationActivity;
import com.sydato.android.admin.notifications.activity.AdminNotificationDetailActivity;
import com.sydato.android.admin.sessions.activity.AdminEditSessionActivity;
import com.sydato.android.admin.sessions.activity.AdminSessionsActivity;
import com.sydato.android.app.activity.GuideModuleActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.GuideSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * A new world for each test, built in setUp; the guide is opened and the user signed in
     * through its server.
     */
    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        world.openGuide();
        world.signIn("ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        // joda-time's clock is static state, so it is set back to the system clock here, or the
        // fixed instant from the first test would leak into later tests.
        DateTimeUtils.setCurrentMillisSystem();
        world.stop();
    }


    /**
     * Walks up from a view to the first view, itself included, that has a click listener, so a tap
     * on a row's label reaches the row; the view must have such an ancestor.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Runs the looper until the text shows anywhere in the activity's window, then returns that
     * view; waitFor fails the test if the text never shows, so the result is not null.
     */
    private static View waitForText(final Activity activity, final String text) throws Exception {
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist and its loading has begun before the test touches it.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Downloads the guide again so the local database holds what the server now serves, then loads
     * one event by its id.
     */
    private GuideEvent downloadedEvent(long id) throws Exception {
        GuideSet.download(world.context, "demo-conf");
        return GuideSet.get().get("demo-conf").getDatabase(world.context).getSession().getGuideEventDao().load(id);
    }

    @Test
    public void anEditedSessionSendsItsChangesNoneClearsItsLocationAndPublishingShipsThem() throws Exception {
        // Fixes joda-time's clock at one instant so that every read of the current time during the
        // test sees the same moment on every run.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2027-03-10T12:00:00-08:00").getMillis());
        // The url extra points the module screen at the admin page, and setAsExtras adds the guide
        // parameters that the screen reads.
        Intent adminIntent = new Intent(world.context, GuideModuleActivity.class).putExtra("url", "gb://guide/1/admin");
        new GuideParams(1).setAsExtras(adminIntent);
        GuideModuleActivity admin = open(GuideModuleActivity.class, adminIntent);
        // Asserts that the admin page also lists its notification and support entries before the
        // schedule entry is used.
        assertNotNull(waitForText(admin, "Send or schedule a notification"));
        assertNotNull(waitForText(admin, "Contact support"));
        clickable(waitForText(admin, "Edit the schedule")).performClick();
        // The click only records the started intent in Robolectric; the sessions screen is built
        // from it by hand.
        Intent sessionsIntent = shadowOf(admin).getNextStartedActivity();
        assertEquals(AdminSessionsActivity.class.getName(), sessionsIntent.getComponent().getClassName());

        AdminSessionsActivity sessions = open(AdminSessionsActivity.class, sessionsIntent);
        clickable(waitForText(sessions, "Opening Keynote")).performClick();
        Intent editIntent = shadowOf(sessions).getNextStartedActivity();
        AdminEditSessionActivity edit = open(AdminEditSessionActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.sessionName)).setText("Opening Keynote, Live");
        // Waits until the session's current location shows, so the changes below are made to a
        // session that has finished loading.
        AppWorld.waitFor(() -> "Main Hall".contentEquals(((TextView) edit.findViewById(R.id.location)).getText()));
        edit.findViewById(R.id.locationContainer).performClick();
        // The location picker opens as a popup window, so its list is looked for in the
        // application's latest popup, not in the activity's views.
        ListView locations = findList(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Picks row 0 of the picker; the empty locations asserted after the save show that this
        // row is the choice of none.
        locations.performItemClick(null, 0, 0);
        // The action menu item saves the session, and the screen finishes once the save has gone
        // through.
        shadowOf(edit).clickMenuItem(R.id.adminAction);
        AppWorld.waitFor(edit::isFinishing);

        // The edited event, read back from a fresh download: its new name is saved, its start time
        // is unchanged and its locations are an empty string.
        GuideEvent keynote = downloadedEvent(101);
        assertEquals("Opening Keynote, Live", keynote.getName());
        assertEquals("2027-03-10T09:00:00", keynote.getStartTime());
        assertEquals("", keynote.getLocations());

        // A new admin page, opened after the edit, shows the publish header; its action publishes
        // the changes, and the header is then gone.
        admin = open(GuideModuleActivity.class, adminIntent);
        final View publish = admin.findViewById(R.id.publishUpdatesHeader);
        AppWorld.waitFor(() -> publish.getVisibility() == View.VISIBLE);
        publish.findViewById(R.id.action).performClick();
        AppWorld.waitFor(() -> publish.getVisibility() == View.GONE);
    }

    @Test
    public void aNewSessionIsCreatedFromTheSessionList() throws Exception {
        // Opens the session list directly with the guide parameters, without going through the
        // admin page.
        Intent sessionsIntent = new Intent(world.context, AdminSessionsActivity.class);
        new GuideParams(1).setAsExtras(sessionsIntent);
        AdminSessionsActivity sessions = open(AdminSessionsActivity.class, sessionsIntent);
        // On the list, the action menu item starts the edit screen for a new session.
        shadowOf(sessions).clickMenuItem(R.id.adminAction);
        AdminEditSessionActivity create = open(AdminEditSessionActivity.class, shadowOf(sessions).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.sessionName)).setText("Lightning Talks");
        shadowOf(create).clickMenuItem(R.id.adminAction);
        AppWorld.waitFor(create::isFinishing);

        // Downloads again and looks for the new session by name, since the test never learns its
        // id; |= keeps the flag set once any event matches.
        GuideSet.download(world.context, "demo-conf");
        List<GuideEvent> events = GuideSet.get().get("demo-conf").getDatabase(world.context).getSession().getGuideEventDao().loadAll();
        boolean created = false;
        for (GuideEvent event : events) {
            created |= "Lightning Talks".equals(event.getName());
        }
        assertTrue(created);
    }

    @Test
    public void aRefusedSessionListStopsLoadingAndSaysSo() throws Exception {
        // Replaces the stored session token with one the server refuses, so loading the list
        // fails.
        com.sydato.android.persistence.SessionState.getInstance(world.context).setData("nobody");
        Intent sessionsIntent = new Intent(world.context, AdminSessionsActivity.class);
        new GuideParams(1).setAsExtras(sessionsIntent);
        final AdminSessionsActivity sessions = open(AdminSessionsActivity.class, sessionsIntent);
        // A hidden overlay shows that loading stopped after the failure, and the toast must carry
        // the app's connection error text.
        AppWorld.waitFor(() -> sessions.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        assertEquals(world.context.getString(R.string.ERROR_CHECK_CONNECTION), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsAreListedWrittenAndDeleted() throws Exception {
        // start only sends the intent; Robolectric records it on the application, and the list
        // screen is built from it.
        AdminNotificationActivity.start(world.context, 1, 1, "demo-conf");
        Intent listIntent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", listIntent.getStringExtra("i"));
        AdminNotificationActivity list = open(AdminNotificationActivity.class, listIntent);
        // Welcome is a notification the server already lists, and tapping it must open its detail
        // screen.
        clickable(waitForText(list, "Welcome")).performClick();
        assertEquals(AdminNotificationDetailActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The action button on the list starts the screen for writing a notification.
        list.findViewById(R.id.action).performClick();
        AdminEditNotificationActivity write = open(AdminEditNotificationActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.notificationTitle)).setText("Room change");
        ((EditText) write.findViewById(R.id.notificationMessage)).setText("Design moves to Room 101.");
        shadowOf(write).clickMenuItem(R.id.adminAction);
        AppWorld.waitFor(write::isFinishing);

        // A new list screen loads the notifications again and must now show the one just sent.
        list = open(AdminNotificationActivity.class, listIntent);
        clickable(waitForText(list, "Room change")).performClick();
        AdminNotificationDetailActivity detail = open(AdminNotificationDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // Delete asks first in a dialog, and pressing its positive button confirms; the detail
        // screen finishes after the deletion.
        detail.findViewById(R.id.delete).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppWorld.waitFor(detail::isFinishing);

        list = open(AdminNotificationActivity.class, listIntent);
        // Waiting for Welcome first means the list has loaded, so an empty list still loading
        // cannot pass the check that Room change is gone.
        waitForText(list, "Welcome");
        assertNull(findText(list.getWindow().getDecorView(), "Room change"));
    }

}
