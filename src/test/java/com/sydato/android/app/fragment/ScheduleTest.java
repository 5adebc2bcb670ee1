/*
 * Schedule tests that open the demo guide's schedule and event details under Robolectric. They
 * check My Schedule toggling, My Schedule synced from the server, registration for a limited
 * session, the details pager, the tracks dialog and note key, the session list adapters, and
 * reminder alarms. setUp builds an AppWorld and opens its guide before each test, and sessions are
 * found by their visible titles through findText. Because rows and server results arrive after
 * setup, most checks poll with `AppWorld.waitFor` or idle the main looper before reading views.
 * The load helper runs a LoadSessionItems query and returns its cursor and rows, which the adapter
 * tests feed into the two schedule adapters directly.
 */
package com.sydato.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import static com.sydato.android.AppWorld.findText;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        // Every test here works on the guide opened now, reached later as guide id 1 and through
        // GlobalsUtil.GUIDE.
        world.openGuide();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }


    /**
     * The add button of the row that shows the session's name.
     */
    private static View addButton(final ScheduleActivity activity, final String session) throws Exception {
        // Waits for the title to be drawn, since the schedule's rows may not exist yet right after
        // the activity is set up.
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), session) != null);
        View row = findText(activity.getWindow().getDecorView(), session);
        // Climbs from the title's view through its parents until reaching a view that holds the
        // add region, the session's row.
        while (row.findViewById(R.id.myAlertImageClickRegion) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.myAlertImageClickRegion);
    }

    private ScheduleActivity openSchedule() {
        Intent intent = new Intent(world.context, ScheduleActivity.class);
        // Puts guide 1 into the intent's extras, the same guide the tests' session ids belong to.
        new GuideParams(1).setAsExtras(intent);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    @Test
    public void aSessionOfTheFirstDayGoesIntoMyScheduleAndOutAgain() throws Exception {
        ScheduleActivity activity = openSchedule();
        // Adding the keynote keeps the full schedule on screen, so another session is still found,
        // and session 101 becomes part of My Schedule.
        addButton(activity, "Opening Keynote").performClick();
        assertNotNull(findText(activity.getWindow().getDecorView(), "Building Offline Apps"));
        assertTrue(ScheduleUtil.isAddedToMySchedule(world.context, 101));

        // A second click on the same button takes the session out again.
        addButton(activity, "Opening Keynote").performClick();
        assertFalse(ScheduleUtil.isAddedToMySchedule(world.context, 101));
    }

    @Test
    public void theScheduleOpenedFromItsMenuItemTogglesToMyScheduleAndBack() throws Exception {
        Intent intent = UriLauncher.getIntent("gb://guide/1/schedule", world.context);
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        addButton(activity, "Opening Keynote").performClick();
        // Lets pending main-thread work run so the options menu exists before it is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.schedule_my_schedule));

        // Switched to My Schedule, only the added keynote remains and the other session's title is
        // gone.
        shadowOf(activity).clickMenuItem(R.id.schedule_my_schedule);
        addButton(activity, "Opening Keynote");
        assertEquals(null, findText(activity.getWindow().getDecorView(), "Building Offline Apps"));
        // Toggling back shows the full schedule again; the last click takes the keynote back out
        // of My Schedule.
        shadowOf(activity).clickMenuItem(R.id.schedule_my_schedule);
        addButton(activity, "Building Offline Apps");
        addButton(activity, "Opening Keynote").performClick();
    }

    @Test
    public void aSignedInUsersMyScheduleFromTheServerShowsOnTheDayPage() throws Exception {
        final com.sydato.android.MyScheduleItemDao dao = new GuidebookDatabase(world.context).newAppSession().getMyScheduleItemDao();
        // Empties the local My Schedule table so that only what the sign-in brings down can
        // satisfy the checks.
        dao.deleteAll();
        world.signIn("cho@example.com");
        // Row 102 appearing shows the user's My Schedule has arrived from the server; the day page
        // then reports 101 as added as well.
        AppWorld.waitFor(() -> dao.load(102L) != null);
        ScheduleActivity activity = openSchedule();
        addButton(activity, "Building Offline Apps");
        assertTrue(ScheduleUtil.isAddedToMySchedule(world.context, 101));
        // Clears the table again so these rows do not reach the next test through the shared
        // database.
        dao.deleteAll();
    }

    @Test
    public void aSignedInUserRegistersForALimitedSession() throws Exception {
        world.signIn("ann@example.com");
        ScheduleActivity activity = openSchedule();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.schedulePager)).setCurrentItem(1);
        addButton(activity, "Design Systems Workshop").performClick();

        AppWorld.waitFor(() -> {
            // A new database session per poll reads the stored row as it is now; the row must
            // exist and show REGISTERED.
            MyScheduleItem item = new GuidebookDatabase(world.context).newAppSession().getMyScheduleItemDao().load(103L);
            return item != null && item.getRegistrationStatus() == EventRegistration.REGISTERED;
        });
    }

    @Test
    public void theDetailsOpenOnThePageAskedForAndTheirNoteBelongsToTheSession() throws Exception {
        Intent intent = EventDetailsActivity.getIntent(world.context, 1, 102, 1);
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = findPager(activity.getWindow().getDecorView());
        // The trailing argument to getIntent picks the starting page, so the pager opens on index
        // 1 and not on the first page.
        assertEquals(1, pager.getCurrentItem());

        // The page tells when the session is and what it is about, and its track lists its tracks.
        View page = activity.getWindow().getDecorView();
        AppWorld.waitFor(() -> findText(activity.getWindow().getDecorView(), "Sync that survives the subway.") != null);
        // The expected time text is built with the app's own range formatter from the session's
        // start and end, so the check does not depend on locale-specific wording.
        assertNotNull(findText(page, ScheduleUtil.getRangeStringWithDate(world.context,
                org.joda.time.LocalDateTime.parse("2027-03-10T10:30:00"), org.joda.time.LocalDateTime.parse("2027-03-10T11:30:00"))));
        findText(page, "Engineering").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the track opens the tracks dialog under the tag TRACKS.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TRACKS"));
        // A second track tapped before the dialog has gone closes it too.
        View track = findText(((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TRACKS")).getView(), "Engineering");
        // Two taps before the looper runs must still end with the dialog gone, not an error from
        // closing it twice.
        track.performClick();
        track.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TRACKS"));

        shadowOf(activity).clickMenuItem(R.id.add_new_note);
        Intent note = shadowOf(activity).getNextStartedActivity();
        // The note screen is started with a key that includes the session id 102 the details were
        // opened for.
        assertEquals("1_1_102", note.getStringExtra("key"));
    }

    private Object[] load(com.sydato.android.feed.SessionQuery query) throws Exception {
        // Slot 0 receives the cursor and slot 1 the rows from the listener; a non-null cursor
        // marks the load as done.
        final Object[] loaded = new Object[2];
        com.sydato.android.feed.LoadSessionItems load = com.sydato.android.feed.LoadSessionItems.getLoadAll(query, GlobalsUtil.GUIDE, world.context);
        load.setListener((cursor, rows) -> {
            loaded[0] = cursor;
            loaded[1] = rows;
        });
        // The load runs after it is queued, so the helper polls until the listener has filled the
        // array.
        load.queue();
        AppWorld.waitFor(() -> loaded[0] != null);
        return loaded;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRefreshedSessionListFindsItsNowRowAmongTheRowsItWasGiven() throws Exception {
        // The query matching nothing yields an empty starting point for both adapters.
        Object[] none = load(new com.sydato.android.feed.SessionQuery(1, "no such session"));
        Object[] keynote = load(new com.sydato.android.feed.SessionQuery(1, "Keynote"));
        org.joda.time.DateTimeZone zone = GlobalsUtil.GUIDE.getSummary().dateTimeZone;
        com.sydato.android.ui.adapter.ScheduleCursorAdapter list = new com.sydato.android.ui.adapter.ScheduleCursorAdapter(world.context,
                (android.database.Cursor) none[0], zone, (List<com.sydato.android.model.ScheduleRowData>) none[1]);
        com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter cards = new com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter(world.context,
                (android.database.Cursor) none[0], zone, (List<com.sydato.android.model.ScheduleRowData>) none[1], true, false);
        // Both adapters are refreshed with the keynote rows; the keynote is then the now row at
        // position 0, found among the new rows and not the empty ones they were built with.
        list.refresh((android.database.Cursor) keynote[0], zone, (List<com.sydato.android.model.ScheduleRowData>) keynote[1]);
        cards.refresh((android.database.Cursor) keynote[0], zone, (List<com.sydato.android.model.ScheduleRowData>) keynote[1]);
        assertEquals(0, list.getNowPosition());
        assertEquals(0, cards.getNowPosition());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsInsertedAboveKeepTheirChecksAndAreReportedWhereTheyNowStand() throws Exception {
        Object[] keynote = load(new com.sydato.android.feed.SessionQuery(1, "Keynote"));
        Object[] offline = load(new com.sydato.android.feed.SessionQuery(1, "Offline"));
        ScheduleActivity activity = openSchedule();
        com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter cards = new com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter(activity,
                (android.database.Cursor) keynote[0], GlobalsUtil.GUIDE.getSummary().dateTimeZone, (List<com.sydato.android.model.ScheduleRowData>) keynote[1], true, false);
        android.support.v7.widget.RecyclerView list = new android.support.v7.widget.RecyclerView(activity);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        list.setAdapter(cards);
        activity.setContentView(list);
        // Runs layout so the first child exists before its row view is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View keynoteRow = list.getChildAt(0).findViewById(R.id.schedule_item_row);
        // Checks the keynote, at position 0 before anything is inserted.
        cards.check(0);
        final int[] clicked = {-1};
        cards.setOnRowSelectionListener((context, position) -> clicked[0] = position);

        List<com.sydato.android.model.ScheduleRowData> above = (List<com.sydato.android.model.ScheduleRowData>) offline[1];
        // Inserts the offline rows at index 0, pushing the keynote down by their count.
        cards.addItems(above, 0);
        keynoteRow.performClick();
        // Clicking the keynote's already-bound view reports its new position, above.size(), not
        // the 0 it was bound at.
        assertEquals(above.size(), clicked[0]);
        // The check moved with its row: the keynote's new position is checked and position 0 is
        // not.
        assertTrue(cards.isChecked(above.size()));
        assertFalse(cards.isChecked(0));

        // Rows appended go after the last row, an empty list's included.
        final int[] insertedAt = {-1};
        cards.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedAt[0] = positionStart;
            }
        });
        // Without an index, addItems appends, so the inserted range must start at the old item
        // count.
        int rows = cards.getItemCount();
        cards.addItems(new java.util.ArrayList<>(above));
        assertEquals(rows, insertedAt[0]);
        com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter empty = new com.sydato.android.feed.ui.ScheduleRecyclerCursorAdapter(activity,
                (android.database.Cursor) offline[0], GlobalsUtil.GUIDE.getSummary().dateTimeZone, new java.util.ArrayList<com.sydato.android.model.ScheduleRowData>(), true, false);
        // On an adapter with no rows, appending gives exactly the added rows.
        empty.addItems(new java.util.ArrayList<>(above));
        assertEquals(above.size(), empty.getItemCount());
    }

    @Test
    public void detailsKeptThroughARotationCloseFromTheirToolbar() {
        org.robolectric.android.controller.ActivityController<EventDetailsActivity> controller =
                Robolectric.buildActivity(EventDetailsActivity.class, EventDetailsActivity.getIntent(world.context, 1, 102)).setup();
        // Recreating the activity stands in for a rotation; the toolbar is then looked up on the
        // new instance.
        controller.recreate();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) controller.get().findViewById(R.id.eventToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is the ImageButton whose content description equals the
            // toolbar's navigation description.
            if (child instanceof android.widget.ImageButton && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                child.performClick();
            }
        }
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aReminderNeedsTheSessionsDate() {
        // The fourth argument, the session's date, is null, so no alarm may be scheduled.
        ScheduleUtil.createEventAlarm(world.context, 101, "Opening Keynote", "demo-conf", null, 15, 1);
        android.app.AlarmManager alarms = (android.app.AlarmManager) world.context.getSystemService(android.content.Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * Depth-first search of the view tree; returns the first ViewPager met, or null when there is
     * none.
     */
    private static android.support.v4.view.ViewPager findPager(View view) {
        if (view instanceof android.support.v4.view.ViewPager) {
            return (android.support.v4.view.ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.v4.view.ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
