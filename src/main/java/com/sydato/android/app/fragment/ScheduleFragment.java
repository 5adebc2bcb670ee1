/*
 * Shows one day of a guide's sessions in a sticky-header list and reloads it in the background on
 * each resume and on each "MY_SCHEDULE_ITEM" broadcast. Load builds an SQL query from the day, the
 * chosen tracks and, when attending, the My Schedule ids, then turns every cursor row into row
 * data. show() then replaces the adapter. A row's icon adds or removes one session, asking first
 * about overlaps or a limited place. Long presses check rows and open an action mode whose menu
 * acts on all checked rows; while actionMode is non-null, a plain tap toggles a row instead of
 * opening its details.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.controller.Now;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.model.ScheduleRowDataFactory;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One day of a guide's schedule: the sessions of the day in the arguments' "date", of the chosen
 * tracks, and only those in My Schedule when the filter mode asks for it. A row's icon adds the
 * session to My Schedule or takes it out; a long press picks rows to add or remove together.
 */
public class ScheduleFragment extends ModuleFragment implements ScheduleCursorAdapter.onAddToMyScheduleListener,
        MessageListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {

    private Guide guide;
    private LocalDate date;
    private StickyListHeadersListView list;
    private TextView empty;
    private ScheduleCursorAdapter adapter;
    /**
     * Non-null only while rows are being checked; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private BroadcastMessageManager messageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by the "guideId" argument among the guides downloaded to the device.
        guide = GuideSet.get().getDownloadedWithId(Util.getInt("guideId", getArguments()));
        date = (LocalDate) getArguments().getSerializable("date");
        messageManager = new BroadcastMessageManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        ((TextView) view.findViewById(R.id.scheduleDate)).setText(ScheduleUtil.getDateString(getContext(), date, LocalDate.now()));
        list = (StickyListHeadersListView) view.findViewById(R.id.scheduleList);
        empty = (TextView) view.findViewById(R.id.scheduleEmpty);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed, and onMessage runs at once so changes
        // made while paused show up.
        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
        onMessage();
    }

    @Override
    public void onPause() {
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
        super.onPause();
    }

    @Override
    public void onMessage() {
        // The task gets the application context, and its onPostExecute passes both the cursor and
        // the row data built from it to show().
        new Load(getContext().getApplicationContext(), guide, date, getArguments()) {
            @Override
            protected void onPostExecute() {
                show(getResult(), rows);
            }
        }.queueSerial();
    }

    private void show(Cursor cursor, List<ScheduleRowData> rows) {
        // A load can finish after the fragment has left its activity, when its views and context
        // can no longer be used, so the result is dropped.
        if (!isAdded()) {
            return;
        }
        // Finishing the mode runs onDestroyActionMode, which clears the old adapter's checks;
        // checked positions would not carry over to the new rows.
        if (actionMode != null) {
            actionMode.finish();
        }
        adapter = new ScheduleCursorAdapter(getContext(), cursor, guide.getSummary().dateTimeZone, rows);
        adapter.setOnAddToMyScheduleListener(this);
        list.setAdapter(adapter);
        // rows has one entry per cursor row, so an empty list means the query matched no session.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Scrolls to the adapter's current-time row only when Now reports that scroll pending for
        // this date, then reports it shown.
        if (Now.isNowTimePending(date)) {
            list.setSelection(adapter.getNowPosition());
            Now.onNowTimeShown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In checking mode a tap toggles the row just as a long press does.
        if (actionMode != null) {
            onItemLongClick(parent, view, position, id);
        } else {
            // The adapter's item id for the row is the event id handed to the details screen.
            startActivity(EventDetailsActivity.getIntent(getContext(), guide.getGuideId(), adapter.getItemId(position)));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves a long press on a row the adapter won't let be checked unhandled.
        if (!adapter.isCheckItemAllowed(position)) {
            return false;
        }
        if (adapter.isChecked(position)) {
            adapter.uncheck(position);
        } else {
            adapter.check(position);
        }
        adapter.notifyDataSetChanged();
        // Finishing the mode here runs onDestroyActionMode; the first check opens the mode, and
        // later toggles call invalidate so onPrepareActionMode recounts the title and menu.
        if (adapter.numChecked() == 0) {
            actionMode.finish();
        } else if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        } else {
            actionMode.invalidate();
        }
        return true;
    }

    @Override
    public void onAddToMySchedule(Context context, int position) {
        // For a row that can't be checked, the adapter's explanation is shown, if it has one, and
        // nothing changes.
        if (!adapter.isCheckItemAllowed(position)) {
            String message = adapter.getItemClickToastMessage(position);
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } else if (ScheduleUtil.isAddedToMySchedule(context, adapter.getItemId(position))) {
            remove(adapter.getMyScheduleDataFrom(position), adapter.getIsItemLimited(position));
        } else {
            add(adapter.getMyScheduleDataFrom(position));
        }
    }

    /**
     * Adds the sessions, after asking when they overlap sessions already in My Schedule.
     */
    private void add(final MyScheduleData data) {
        // Sessions already in My Schedule that overlap the new ones; with none, they are added
        // without a dialog.
        List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(getContext(), data, guide);
        if (conflicts.isEmpty()) {
            MySchedulesModifier.addMySchedules(data, getContext(), new GuideGuideProvider(guide), 0);
            return;
        }
        final ScheduleConflictDialogFragment dialog = new ScheduleConflictDialogFragment();
        // The dialog's wording depends on whether more than one session is being added.
        dialog.setAddingMultipleEvents(data.getPositions().size() > 1);
        dialog.setGuideEvents(conflicts);
        dialog.setListener(new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                // Runs only if the user accepts the overlap, using the dialog's own context.
                MySchedulesModifier.addMySchedules(data, dialog.getContext(), new GuideGuideProvider(guide), 0);
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "FRAGMENT_SCHEDULE_CONFLICT");
    }

    /**
     * Takes the sessions out; a limited session's place is given up only once the user confirms.
     */
    private void remove(MyScheduleData data, boolean limited) {
        // A session that isn't limited is removed at once, without asking.
        if (!limited) {
            MySchedulesModifier.removeSchedules(data, getContext(), guide.getProductIdentifier());
            return;
        }
        final UnregisterDialogFragment dialog = UnregisterDialogFragment.create();
        // The data is kept on the dialog and read back from it in onPositive.
        dialog.setScheduleToRemove(data);
        dialog.setListener(new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                MySchedulesModifier.removeSchedules(dialog.getScheduleToRemove(), dialog.getContext(), guide.getProductIdentifier());
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "UNREGISTER_DIALOG");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Both items are always added; onPrepareActionMode decides which are visible.
        menu.add(Menu.NONE, R.id.schedule_add, Menu.NONE, R.string.EVENT_ADD);
        menu.add(Menu.NONE, R.id.schedule_remove, Menu.NONE, R.string.EVENT_REMOVE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title is the number of checked rows. Each item shows only if some checked row can
        // take that action: with 3 rows checked, 2 of them already added, both Add and Remove are
        // visible.
        mode.setTitle(String.valueOf(adapter.numChecked()));
        menu.findItem(R.id.schedule_add).setVisible(adapter.scheduleToAdd > 0);
        menu.findItem(R.id.schedule_remove).setVisible(adapter.scheduleToRemove > 0);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The data is read before mode.finish(), which clears the checks through
        // onDestroyActionMode.
        MyScheduleData data = adapter.getCheckedMyScheduleData();
        if (item.getItemId() == R.id.schedule_add) {
            add(data);
        } else {
            // Removal of checked rows goes straight through, without the limited-place
            // confirmation used for a single row.
            MySchedulesModifier.removeSchedules(data, getContext(), guide.getProductIdentifier());
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Afterwards the next long press opens a new mode, and taps open details again.
        actionMode = null;
        adapter.clearChecked();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the day's sessions and builds their rows in the background.
     */
    private static class Load extends Task<Cursor> {

        private final Context context;
        private final Guide guide;
        private final LocalDate date;
        private final Bundle arguments;
        /**
         * Filled on the background thread and read in onPostExecute; protected so the anonymous
         * subclass in onMessage can reach it.
         */
        protected final List<ScheduleRowData> rows = new ArrayList<>();

        private Load(Context context, Guide guide, LocalDate date, Bundle arguments) {
            this.context = context;
            this.guide = guide;
            this.date = date;
            this.arguments = arguments;
        }

        @Override
        protected Cursor execute() {
            // Matches sessions overlapping the day: a start on or before it and an end on or after
            // it. An empty or null endTime falls back to startTime, so a session with no end
            // matches only its start day.
            StringBuilder sql = new StringBuilder("Select * from guidebook_event"
                    + " where date(startTime) <= ? and date(coalesce(nullif(endTime, ''), startTime)) >= ?");
            List<String> args = new ArrayList<>();
            args.add(date.toString());
            args.add(date.toString());
            long[] tracks = ScheduleUtil.getTracks(arguments);
            for (int i = 0; i < tracks.length; i++) {
                // tracks holds comma-separated ids; wrapping it in pipes makes each id match
                // whole: "3,15" becomes "|3|15|", which matches "%|15|%" but not "%|5|%". The
                // track tests are joined with OR inside one set of parentheses, and with no tracks
                // there is no track filter.
                sql.append(i == 0 ? " and (" : " or ").append("('|' || replace(tracks, ',', '|') || '|') like ?");
                args.add("%|" + tracks[i] + "|%");
            }
            if (tracks.length > 0) {
                sql.append(")");
            }
            DaoSession app = new GuidebookDatabase(context).newAppSession();
            if (ScheduleUtil.isAttending(arguments)) {
                // The -1 keeps "in (...)" valid SQL when My Schedule holds no ids for this guide.
                sql.append(" and id in (-1");
                for (Long id : ScheduleUtil.getMyScheduleItemEventIds(app.getMyScheduleItemDao(), guide.getGuideId())) {
                    sql.append(", ?");
                    args.add(String.valueOf(id));
                }
                sql.append(")");
            }
            sql.append(" order by startTime, rank, name, endTime");
            // Events, tracks and locations come from the guide's own database; My Schedule items
            // and connections come from the app database opened above.
            com.sydato.android.guide.DaoSession session = guide.getDatabase(context).getSession();
            Cursor cursor = session.getDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            ScheduleRowDataFactory factory = new ScheduleRowDataFactory(date, 0, guide.getSummary().dateTimeZone, context,
                    session.getGuideTrackDao(), app.getEventConnectionDao(), session.getGuideEventLocationDao());
            // Rows are built in cursor order, so rows.get(i) describes cursor position i.
            for (int i = 0; i < cursor.getCount(); i++) {
                rows.add(factory.fromEventCursor(new GuideEventCursor(cursor, i), app.getMyScheduleItemDao(), false));
            }
            // The cursor is returned open, because the adapter reads it.
            return cursor;
        }
    }
}
