/*
 * Shows schedule rows in a RecyclerView, one item per ScheduleRowData in mRowData, and keeps the
 * Cursor alongside for GuideEventCursor items and MyScheduleDataImpl lookups. Binding fills a row
 * from its data and uses the headerId of the previous and next rows to decide the section header
 * and the divider. Checked rows are a set of positions plus two public counters, split by whether
 * the row already has an alarm. Inserts shift that set, and refresh swaps the data and rebuilds
 * the now-position calculator. isCheckItemAllowed and getItemClickToastMessage apply the login and
 * full-event rules.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.MyScheduleDataImpl;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.RelativeLayoutWithCheckedState;
import com.sydato.android.ui.view.ScheduleDetailsView;
import com.sydato.android.ui.view.TrackColorCircles;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.NowPositionCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;

/**
 * Displays events in a list.
 */
public class ScheduleRecyclerCursorAdapter extends CheckableRecyclerAdapter<ScheduleRecyclerCursorAdapter.ViewHolder> {

    private LayoutInflater mInflator;
    private NowPositionCalculator mNowPositionCalculator;
    private DateTimeZone mDateTimeZone;
    /**
     * Number of checked rows with no alarm; check, uncheck and clearChecked keep it in step with
     * the set.
     */
    public int mScheduleToAdd = 0;
    /**
     * Number of checked rows that already have an alarm.
     */
    public int mScheduleToRemove = 0;
    private boolean mShowHeaders;
    private onAddToMyScheduleListener mListener;
    private onRowSelectionListener mRowSelectionListener;
    private boolean mDisplayAddSessionButton;

    /**
     * The position passed is the holder's adapter position read at click time.
     */
    public interface onAddToMyScheduleListener {
        void onAddToMySchedule(Context context, int position);
    }

    public interface onRowSelectionListener {
        void onItemClicked(Context context, int position);
    }

    /**
     * initialize assigns the caller's list itself, so addItem and addItems insert into that same
     * list.
     */
    private List<ScheduleRowData> mRowData = new ArrayList<>();
    private Cursor mCursor;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView eventTitle;
        private final TextView eventStartTime;
        private final TextView eventEndTime;
        private final ScheduleDetailsView detailsView;
        private final TrackColorCircles tracks;
        private final RelativeLayoutWithCheckedState row;
        private final View selectionIndicator;
        private final View divider;
        private final TextView header;

        public ViewHolder (View view) {
            super(view);
            eventTitle = (TextView) view.findViewById(R.id.eventTitle);
            eventStartTime = (TextView) view.findViewById(R.id.eventStartTime);
            eventEndTime = (TextView) view.findViewById(R.id.eventEndTime);
            // The details view looks up its own children inside the whole row view.
            detailsView = new ScheduleDetailsView(view);

            tracks = (TrackColorCircles) view.findViewById(R.id.tracks_view);
            row = (RelativeLayoutWithCheckedState)view.findViewById(R.id.schedule_item_row);
            selectionIndicator = view.findViewById(R.id.myAlertImageClickRegion);
            divider = view.findViewById(R.id.divider);
            header = (TextView) view.findViewById(R.id.sectionHeader);
        }
    }

    /**
     * This constructor always shows the add-session button.
     */
    public ScheduleRecyclerCursorAdapter(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData, boolean showHeaders) {
        initialize(context, cursor, dateTimeZone, rowData, showHeaders, true);
    }

    public ScheduleRecyclerCursorAdapter(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData, boolean showHeaders, boolean displayAddSessionButton) {
        initialize(context, cursor, dateTimeZone, rowData, showHeaders, displayAddSessionButton);
    }

    /**
     * Every constructor calls this, which also creates the checked-position set that the checkable
     * methods depend on.
     */
    private void initialize(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData, boolean showHeaders, boolean displayAddSessionButton) {
        mInflator = LayoutInflater.from(context);
        mCursor = cursor;

        // Checked rows are tracked by adapter position; inserting rows moves the checks with them.
        mCheckedScheduleItemPosition = new HashSet<>();
        mRowData = rowData;
        // The calculator is built from the initial cursor and rows, and again by refresh.
        mNowPositionCalculator = new NowPositionCalculator(cursor, rowData, dateTimeZone);
        mDateTimeZone = dateTimeZone;
        mShowHeaders = showHeaders;
        mDisplayAddSessionButton = displayAddSessionButton;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, because RecyclerView attaches it.
        View view = mInflator.inflate(R.layout.item_session_card, parent, false);
        setClipping(view);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ScheduleRowData scheduleRowData = mRowData.get(position);

        holder.eventTitle.setText(scheduleRowData.eventTitleString);
        holder.eventStartTime.setText(scheduleRowData.eventStartTimeString);

        holder.detailsView.setDetails(scheduleRowData.locationText, scheduleRowData.alarmString,
                scheduleRowData.connectionsCount, scheduleRowData.eventLimitedData,
                scheduleRowData.eventId, scheduleRowData.allowAdd, mDisplayAddSessionButton);

        // A null or empty end time hides the view, so a recycled holder does not keep an old
        // value.
        if (!TextUtils.isEmpty(scheduleRowData.eventEndTimeString)) {
            holder.eventEndTime.setVisibility(View.VISIBLE);
            holder.eventEndTime.setText(scheduleRowData.eventEndTimeString);
        } else {
            holder.eventEndTime.setVisibility(View.GONE);
        }

        // A null or empty color list hides the track circles.
        if (scheduleRowData.trackColorsList != null && scheduleRowData.trackColorsList.size() != 0) {
            holder.tracks.setVisibility(View.VISIBLE);
            holder.tracks.setColors(scheduleRowData.trackColorsList);
        } else {
            holder.tracks.setVisibility(View.GONE);
        }

        // Listeners and checked state are set on every bind because holders are reused across
        // positions.
        setSelectionIndicatorClickListener(holder);
        setCheckedAttribute(position, holder);
        setCheckVisibility(position, holder);
        setRowSelectionListener(holder);

        // True only for the first row; hasNoFooter below is true only for the last row.
        final boolean hasNoHeader = position == 0;
        final boolean hasNoFooter = position == getItemCount() - 1;

        // number of positions covered by the schedule data for this row
        final int numRepeatingEventInstances = getMyScheduleDataFrom(position).getPositions().size();

        final boolean showHeader;
        // In this branch, position 0 short-circuits the || and skips getHeaderId(position-1).
        // Example with headerIds [7,7,9]: row 0 gets a header, row 1 does not, and row 2 does if
        // it covers more than zero instances.
        if (mShowHeaders) {
            // the first row always has a header; later rows only when a new section starts
            showHeader = hasNoHeader || (numRepeatingEventInstances > 0 && (getHeaderId(position) != getHeaderId(position-1)));
        } else {
            // the first row has a header unless it is today; later rows only when a new section starts
            // and there is more than one instance
            showHeader = ( hasNoHeader && !DateUtil.isToday(getMyScheduleDataFrom(position).getStartDate(position)) ) ||
                    ( numRepeatingEventInstances > 1 && (getHeaderId(position) != getHeaderId(position-1)) );
        }

        holder.header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden.
        holder.header.setText(scheduleRowData.headerTextString);
        // The last row short-circuits before getHeaderId(position+1). Otherwise the divider is
        // hidden at a section boundary; with headerIds [7,7,9], only row 0 shows a divider.
        holder.divider.setVisibility(hasNoFooter || (getHeaderId(position) != getHeaderId(position+1)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call builds a new GuideEventCursor over the shared cursor at that position.
     */
    public GuideEventCursor getItem(int position) {
        return new GuideEventCursor(mCursor, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's eventId, which SessionCardViewHelper uses to open event details.
        return mRowData.get(position).eventId;
    }

    @Override
    public int getItemCount() {
        return mRowData.size();
    }

    /**
     * The cursor, rows and time zone are swapped here, and the now-position calculator takes them.
     */
    public void refresh(Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowData) {
        // Checked positions and both counters are kept across a refresh.
        mCursor = cursor;
        mRowData = rowData;
        mDateTimeZone = dateTimeZone;
        mNowPositionCalculator = new NowPositionCalculator(cursor, rowData, dateTimeZone);

        notifyDataSetChanged();
    }

    private void setClipping(View view) {

        // Let children draw outside the row's bounds.
        if (ApiLevel.above(Build.VERSION_CODES.GINGERBREAD_MR1)) {
            ViewGroup viewGroup = (ViewGroup)view;
            viewGroup.setClipChildren(false);
        }
    }

    /**
     * Consecutive rows with the same headerId form one section for headers and dividers.
     */
    public long getHeaderId(int position) {
        return mRowData.get(position).headerId;
    }

    /**
     * The result comes from the calculator built from the latest cursor, rows and time zone.
     */
    public int getNowPosition() {
        return mNowPositionCalculator.calculate();
    }

    /*
    // Checkable items
     */
    private Set<Integer> mCheckedScheduleItemPosition;

    @Override
    public boolean isChecked(int position) {
        return mCheckedScheduleItemPosition.contains(position);
    }

    @Override
    public int numChecked() {
        return mCheckedScheduleItemPosition.size();
    }

    /**
     * The counter is chosen from the row's alarm state at check time: a row with an alarm counts
     * toward removal, any other row toward adding.
     */
    @Override
    public void check(int position) {
        mCheckedScheduleItemPosition.add(position);

        if (mRowData.get(position).hasAlarm()) {
            mScheduleToRemove++;
        } else {
            mScheduleToAdd++;
        }
    }

    @Override
    public void uncheck(int position) {
        // The int autoboxes to Integer, so Set.remove(Object) removes that position value.
        mCheckedScheduleItemPosition.remove(position);

        if (mRowData.get(position).hasAlarm()) {
            mScheduleToRemove--;
        } else {
            mScheduleToAdd--;
        }
    }

    /**
     * Both counters go back to zero together with the set.
     */
    @Override
    public void clearChecked() {
        mCheckedScheduleItemPosition.clear();
        mScheduleToAdd = 0;
        mScheduleToRemove = 0;
    }

    /**
     * The list insert, then the check shift, then the notify; checks must move before RecyclerView
     * rebinds the shifted rows.
     */
    public void addItem(ScheduleRowData row, int position) {
        mRowData.add(position, row);
        shiftChecks(position, 1);

        notifyItemInserted(position);
    }

    /**
     * Appends the rows after the current last row.
     */
    public void addItems(List<ScheduleRowData> rows) {
        addItems(rows, getItemCount());
    }

    /**
     * Position equal to getItemCount() appends at the end.
     */
    public void addItems(List<ScheduleRowData> rows, int position) {
        // This is a no-op for null or empty input, or for a position past the end.
        if (rows == null || rows.isEmpty() || (position > getItemCount())) {
            return;
        }

        // Each row goes at position + i, so the rows keep their given order from position onward.
        for (int i = 0; i < rows.size(); i++) {
            mRowData.add(position + i, rows.get(i));
        }
        shiftChecks(position, rows.size());

        // Example: inserting 3 rows at position 5 notifies a range of 3 starting at 5.
        notifyItemRangeInserted(position, rows.size());
    }

    /**
     * Checks at or after an insertion move down with their rows.
     */
    private void shiftChecks(int position, int count) {
        // A new set is built and then swapped in. Example: checks {2,5} with 3 rows inserted at 4
        // become {2,8}; a check exactly at the insert position also moves.
        Set<Integer> shifted = new HashSet<>();
        for (int checked : mCheckedScheduleItemPosition) {
            shifted.add(checked >= position ? checked + count : checked);
        }
        mCheckedScheduleItemPosition = shifted;
    }

    public void setCheckVisibility(int position, ViewHolder holder) {
        // Only show the selection indicator for events that can be registered for
        EventLimitedData limitedData = mRowData.get(position).eventLimitedData;

        holder.selectionIndicator.setVisibility(limitedData.getCanRegister() ? View.VISIBLE : View.GONE);
    }

    /**
     * The rules run in order: allowAdd false refuses; a limited or login-required event refuses
     * without login; a full limited event is allowed only when the row is already added;
     * everything else is allowed. Example: a logged-in user, a limited full event not yet added,
     * gives false.
     */
    public boolean isCheckItemAllowed(int position) {
        if (!mRowData.get(position).allowAdd) {
            return false;
        }

        EventLimitedData limitedData = mRowData.get(position).eventLimitedData;

        boolean isLoggedIn = SessionState.getInstance(mInflator.getContext()).isUserLoggedIn();
        // Limited or login-required events can only be added by a logged in user
        if ((limitedData.getIsLimited() || limitedData.getIsRequireLogin()) && !isLoggedIn) {
            return false;
        }

        // a full event can only be checked if it is already part of your schedule
        if (limitedData.getIsLimited()) {
            EventStatusViewModel eventStatusViewModel = new EventStatusViewModel(limitedData);
            if (eventStatusViewModel.isEventFull() && mRowData.get(position).isAdded) {
                return true;
            }

            if (eventStatusViewModel.isEventFull()) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty string means no message. For a logged-in user the EVENT_FULL text is returned for
     * any limited event; fullness itself is not checked here.
     */
    public String getItemClickToastMessage(int position) {
        if (!mRowData.get(position).allowAdd) {
            return "";
        }

        EventLimitedData limitedData = mRowData.get(position).eventLimitedData;

        SessionState sessionState = SessionState.getInstance(mInflator.getContext());
        boolean isLoggedIn = sessionState.isUserLoggedIn();
        // Limited or login-required events can only be added by a logged in user
        if ((limitedData.getIsLimited() || limitedData.getIsRequireLogin()) && !isLoggedIn) {
            return mInflator.getContext().getString(R.string.SIGN_IN_TO_ADD_SESSION);
        }

        if (limitedData.getIsLimited()) {
            return mInflator.getContext().getString(R.string.EVENT_FULL);
        }

        return "";
    }

    /**
     * Returns true if the event at the given position is limited.
     */
    public boolean getIsItemLimited(int position) {
        return mRowData.get(position).eventLimitedData.getIsLimited();
    }

    /**
     * The checked state is set both ways because a recycled holder may carry the state of another
     * row.
     */
    private void setCheckedAttribute(int position, ViewHolder holder) {

        if (mCheckedScheduleItemPosition.contains(position)) {
            holder.row.setStateChecked(true);
        } else {
            holder.row.setStateChecked(false);
        }
    }

    /**
     * The listeners read the holder's position when clicked, so rows inserted above since the
     * bind do not shift the row they report.
     */
    private void setSelectionIndicatorClickListener(final ViewHolder holder) {
        holder.selectionIndicator.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            if (view.getId() == R.id.myAlertImageClickRegion) {
                                mListener.onAddToMySchedule(view.getContext(), holder.getAdapterPosition());
                            }
                        }
                    }
                });
    }

    private void setRowSelectionListener(final ViewHolder holder) {
        holder.row.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mRowSelectionListener != null) {
                                mRowSelectionListener.onItemClicked(view.getContext(), holder.getAdapterPosition());
                        }
                    }
                });
    }

    /**
     * A new MyScheduleDataImpl is built on every call around a one-element position list, the
     * current cursor and rows, and the zone converted to java.util.TimeZone.
     */
    public MyScheduleData getMyScheduleDataFrom(int position) {
        return new MyScheduleDataImpl(Arrays.asList(position), mCursor, mRowData, mDateTimeZone.toTimeZone());
    }

    /**
     * While a listener is null, clicks on the matching view do nothing.
     */
    public void setOnAddToMyScheduleListener(onAddToMyScheduleListener listener) {
        mListener = listener;
    }

    public void setOnRowSelectionListener(onRowSelectionListener listener) {
        mRowSelectionListener = listener;
    }


}
