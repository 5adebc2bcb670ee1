/*
 * Backs a schedule list with sticky section headers, drawing every row and header from a
 * ScheduleRowData list that is built in advance. The cursor is only passed on, to
 * GuideEventCursor, NowPositionCalculator and MyScheduleDataImpl. Checked rows are kept as a set
 * of row indexes, and check, uncheck and clearChecked keep two public counters in step, split by
 * whether the row has an alarm. refresh swaps the cursor, rows and zone and rebuilds the
 * calculator, but it does not clear the checked set, so checked indexes then point into the new
 * rows.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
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
import com.sydato.android.util.NowPositionCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;

public class ScheduleCursorAdapter extends CheckableAdapter implements StickyListHeadersAdapter {
    /**
     * Count of checked rows without an alarm. check adds one, uncheck takes one away and
     * clearChecked sets it back to zero.
     */
    public int scheduleToAdd = 0;
    /**
     * Count of checked rows that have an alarm, kept the same way as scheduleToAdd.
     */
    public int scheduleToRemove = 0;
    private final LayoutInflater inflater;
    /**
     * Row indexes, not event ids. A second check of the same position leaves the set unchanged but
     * still raises a counter.
     */
    private Set<Integer> checkedScheduleItemPosition;
    private List<ScheduleRowData> rowData = new ArrayList<ScheduleRowData>();
    private NowPositionCalculator nowPositionCalculator;
    private Cursor cursor;
    private DateTimeZone dateTimeZone;
    /**
     * Stays null until setOnAddToMyScheduleListener is called. The indicator click handler calls
     * it with no null test, so it must be set before a row's indicator is tapped.
     */
    private onAddToMyScheduleListener listener;


    /**
     * Receives the row index whose selection indicator was tapped.
     */
    public static interface onAddToMyScheduleListener {
        public void onAddToMySchedule(Context context, int position);
    }

    /**
     * The row list is held by reference, not copied, so it must stay index-aligned with the cursor
     * for as long as it is shown.
     */
    public ScheduleCursorAdapter(Context context, Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowDataList) {
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        this.checkedScheduleItemPosition = new HashSet<Integer>();
        this.rowData = rowDataList;

        // The calculator keeps the cursor, rows and zone given here; refresh gives it the new ones.
        this.nowPositionCalculator = new NowPositionCalculator(cursor, rowDataList, dateTimeZone);
        this.dateTimeZone = dateTimeZone;
    }

    /**
     * Returns a GuideEventCursor positioned at the given row.
     */
    @Override
    public GuideEventCursor getItem(int position) {
        return new GuideEventCursor(this.cursor, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the row data's event id, not from the cursor.
        return rowData.get(position).eventId;
    }

    @Override
    public int getCount() {
        // The count comes from the row list, so the cursor is never asked for its size.
        return rowData.size();
    }

    public void refresh(Cursor cursor, DateTimeZone dateTimeZone, List<ScheduleRowData> rowDataList){
        this.cursor = cursor;
        this.rowData = rowDataList;
        this.dateTimeZone = dateTimeZone;
        this.nowPositionCalculator = new NowPositionCalculator(cursor, rowDataList, dateTimeZone);
        // Listeners are told only after every field is replaced, so each rebind sees one
        // consistent set of data.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        if (v == null) {
            v = createItemView(parent);
        }

        boolean isLast = (position == getCount() - 1);
        // isLast short-circuits before getHeaderId(position + 1), which keeps the last row from
        // reading past the end of the list.
        boolean shouldShowDivider = isLast || (getHeaderId(position) != getHeaderId( position + 1 ) );
        // A true shouldShowDivider hides the divider, so dividers appear only between rows of the
        // same section. With header ids [1,1,2], position 0 shows one, position 1 hides it because
        // the next header differs, and position 2 hides it because it is last.
        v.findViewById(R.id.divider).setVisibility( shouldShowDivider || isLast ? View.GONE : View.VISIBLE);

        // The holder was stored as the tag by the ItemView constructor, so a recycled view reuses
        // its holder without new lookups.
        bindItemView((ItemView)(v.getTag()), position);

        return v;
    }

    private View createItemView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_schedule, parent, false);
        setClipping(v);
        new ItemView(v);
        return v;
    }
    
    /**
     * Every field is set in both branches because rows are recycled and would otherwise keep an
     * earlier row's values.
     */
    private void bindItemView(ItemView itemView, int rowIndex) {
        ScheduleRowData scheduleRowData = this.rowData.get(rowIndex);

        itemView.eventTitle.setText(scheduleRowData.eventTitleString);
        itemView.eventStartTime.setText(scheduleRowData.eventStartTimeString);
        itemView.detailsView.setDetails(scheduleRowData.locationText, scheduleRowData.alarmString, scheduleRowData.connectionsCount, scheduleRowData.eventLimitedData, scheduleRowData.eventId, scheduleRowData.allowAdd, true);
        if (!TextUtils.isEmpty(scheduleRowData.eventEndTimeString)) {
            itemView.eventEndTime.setVisibility(View.VISIBLE);
            itemView.eventEndTime.setText(scheduleRowData.eventEndTimeString);
        } else {
            itemView.eventEndTime.setVisibility(View.GONE);
        }

        // A null or empty colour list hides the track circles.
        if (scheduleRowData.trackColorsList == null || scheduleRowData.trackColorsList.size() == 0) {
            itemView.tracks.setVisibility(View.GONE);
        } else {
            itemView.tracks.setVisibility(View.VISIBLE);
            itemView.tracks.setColors(scheduleRowData.trackColorsList);
        }

        // The click listener is rebound on every bind so it captures this row's current index, not
        // the index the recycled view had before.
        setSelectionIndicatorClickListener(rowIndex, itemView);
        setCheckedAttribute(rowIndex, itemView);
        setCheckVisibility(rowIndex, itemView);
    }

    private void setClipping(View v) {
        // Above GINGERBREAD_MR1 the row lets its children draw outside their own bounds. On older
        // levels the default clipping stays.
        if (ApiLevel.above(Build.VERSION_CODES.GINGERBREAD_MR1)) {
            ((ViewGroup)v).setClipChildren(false);
        }
    }

    @Override
    public View getHeaderView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = createHeaderView(parent);
        }

        bindHeaderView((HeaderView)(v.getTag()), rowData.get(position).headerTextString);
        return v;
    }

    private View createHeaderView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.schedule_header, parent, false);
        new HeaderView(v);
        return v;
    }

    private void bindHeaderView(HeaderView headerView, String headerString) {
        // A header with at least two non-empty comma parts gets an extra title and an em dash.
        // Spaces are kept, so "Mon, Jan 5" gives extra "Mon" and title " Jan 5". "A," splits to
        // one part and falls through to the plain branch, which shows "A,".
        if (!TextUtils.isEmpty(headerString) && headerString.contains(",") && headerString.split(",").length > 1) {
            List<String> list = new ArrayList<String>(Arrays.asList(headerString.split(",")));

            // With three or more parts the first two become the extra title and the third becomes
            // the title, so "A,B,C,D" shows "A, B" — "C" and drops "D".
            if (list.size() > 2) {
                String extraTitle = list.get(0) + (list.size() > 1 ? ", " + list.get(1) : "");
                headerView.extraTitle.setText(extraTitle);
                headerView.extraTitle.setVisibility(View.VISIBLE);
                headerView.emdash.setVisibility(View.VISIBLE);
                headerView.title.setText(list.get(2));

            } else {
                headerView.extraTitle.setText(list.get(0));
                headerView.extraTitle.setVisibility(View.VISIBLE);
                headerView.title.setText(list.get(1));
                headerView.emdash.setVisibility(View.VISIBLE);
            }
        } else {
            // No usable comma: only the title is shown, with the extra title cleared and hidden
            // and the em dash hidden.
            headerView.extraTitle.setText("");
            headerView.extraTitle.setVisibility(View.GONE);
            headerView.title.setText(TextUtils.isEmpty(headerString) ? "" : headerString);
            headerView.emdash.setVisibility(View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share this id are grouped under one sticky header, and the divider logic in
        // getView compares these ids.
        return rowData.get(position).headerId;
    }

    public int getNowPosition() {
        // Uses the calculator built from the data given by the last constructor or refresh call.
        return this.nowPositionCalculator.calculate();
    }

    @Override
    public boolean isChecked(int position) {
        return this.checkedScheduleItemPosition.contains(position);
    }

    @Override
    public int numChecked() {
        return this.checkedScheduleItemPosition.size();
    }

    @Override
    public void check(int position) {
        this.checkedScheduleItemPosition.add(position);

        if (rowData.get(position).hasAlarm()) {
            this.scheduleToRemove += 1;
        } else {
            this.scheduleToAdd += 1;
        }
    }

    @Override
    public void uncheck(int position) {
        // The counter is lowered by the row's alarm state even when the position was not in the
        // set.
        this.checkedScheduleItemPosition.remove(position);

        if (rowData.get(position).hasAlarm()) {
            this.scheduleToRemove -= 1;
        } else {
            this.scheduleToAdd -= 1;
        }
    }

    @Override
    public void clearChecked() {
        this.checkedScheduleItemPosition.clear();

        this.scheduleToAdd = 0;
        this.scheduleToRemove = 0;
    }

    public void setCheckVisibility(int position, ItemView itemView) {

            // The indicator is shown only when the row's limited data allows registration.
            EventLimitedData ld = rowData.get(position).eventLimitedData;

            itemView.selectionIndicator.setVisibility(ld.getCanRegister() ? View.VISIBLE : View.GONE);
    }

    /**
     * The tests run in order: rows with allowAdd false are refused first, then the login rule,
     * then the fullness rule. Anything left is allowed.
     */
    public boolean isCheckItemAllowed(int position){
        if(!rowData.get(position).allowAdd)
            return false;

        EventLimitedData ld = rowData.get(position).eventLimitedData;

        // item cannot be checked when:
        //    (1) item is limited or requires login and user is not logged in, or
        //    (2) item is limited and event is full but the user has not yet added it to the schedule

        boolean isUserLoggedIn = SessionState.getInstance(inflater.getContext()).isUserLoggedIn();

        if((ld.getIsLimited() || ld.getIsRequireLogin()) && !isUserLoggedIn) {
            return false;
        }

        if(ld.getIsLimited()) { //event is limited
            boolean isEventFull = new EventStatusViewModel(ld).isEventFull();

            // A full limited event stays checkable only when it is already added, so the user can
            // remove it.
            if(isEventFull && rowData.get(position).isAdded){
                //if the event is full, but the user has added it to the schedule, then
                //they can remove it.
                return true;
            }else if(isEventFull){
                return false;
            }
        }

        return true;
    }

    /**
     * Returns an empty string when adding is not allowed for the row or when no rule applies. The
     * fullness test of isCheckItemAllowed is not repeated here, so a limited event with a
     * logged-in user always yields EVENT_FULL.
     */
    public String getItemClickToastMessage(int position){
        String strMsg = "";
        if(!rowData.get(position).allowAdd)
            return strMsg;

        EventLimitedData ld = rowData.get(position).eventLimitedData;

        boolean isUserLoggedIn = SessionState.getInstance(inflater.getContext()).isUserLoggedIn();

        if((ld.getIsLimited() || ld.getIsRequireLogin()) && !isUserLoggedIn) {
            strMsg = inflater.getContext().getString(R.string.SIGN_IN_TO_ADD_SESSION);
        }else if(ld.getIsLimited())
            strMsg = inflater.getContext().getString(R.string.EVENT_FULL);

        return strMsg;
    }

    public boolean getIsItemLimited(int position){
        EventLimitedData ld = rowData.get(position).eventLimitedData;
        return ld.getIsLimited();
    }

    private void setCheckedAttribute(int position, ItemView itemView) {
        // Both states are set so a recycled row does not keep the checked look of another row.
        if (this.checkedScheduleItemPosition.contains(position)) {
            itemView.row.setStateChecked(true);
        } else {
            itemView.row.setStateChecked(false);
        }
    }

    private void setSelectionIndicatorClickListener(final int position, ItemView itemView){
        itemView.selectionIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.myAlertImageClickRegion) {
                    listener.onAddToMySchedule(v.getContext(), position);
                }
            }
        });
    }

    public MyScheduleData getCheckedMyScheduleData() {
        // The set is copied into a new list, so its order follows HashSet iteration, not row
        // order. The Joda zone is converted to a java.util.TimeZone.
        return new MyScheduleDataImpl(new ArrayList<Integer>(this.checkedScheduleItemPosition), this.cursor, this.rowData, this.dateTimeZone.toTimeZone());
    }

    public MyScheduleData getMyScheduleDataFrom(int position) {
        // Builds the same data for a single row, with no need for it to be checked.
        return new MyScheduleDataImpl(Arrays.asList(new Integer[]{ position }), this.cursor, this.rowData, this.dateTimeZone.toTimeZone());
    }

    public void setOnAddToMyScheduleListener(onAddToMyScheduleListener listener) {
        this.listener = listener;
    }

    /**
     * View holder built once per inflated row, which stores itself as the row's tag for getView to
     * read back.
     */
    private static class ItemView {
        private final TextView eventTitle;
        private final TextView eventStartTime;
        private final TextView eventEndTime;
        private final ScheduleDetailsView detailsView;
        private final TrackColorCircles tracks;
        private final RelativeLayoutWithCheckedState row;
        private final View selectionIndicator;

        private ItemView(View itemView) {
            eventTitle = (TextView) itemView.findViewById(R.id.eventTitle);
            eventStartTime = (TextView) itemView.findViewById(R.id.eventStartTime);
            eventEndTime = (TextView) itemView.findViewById(R.id.eventEndTime);
            // The details view is built from the whole row view, not from one child.
            detailsView = new ScheduleDetailsView(itemView);
            tracks = (TrackColorCircles) itemView.findViewById(R.id.tracks_view);
            row = (RelativeLayoutWithCheckedState) itemView.findViewById(R.id.schedule_item_row);
            selectionIndicator = itemView.findViewById(R.id.myAlertImageClickRegion);

            itemView.setTag(this);
        }
    }

    private static class HeaderView {
        private final TextView extraTitle;
        private final TextView title;
        private final TextView emdash;

        private HeaderView(View headerView) {
            extraTitle = (TextView) headerView.findViewById(R.id.extraTitle);
            // The main header text is the view with the sectionDivider id.
            title = (TextView) headerView.findViewById(R.id.sectionDivider);
            emdash = (TextView) headerView.findViewById(R.id.emdash);

            headerView.setTag(this);
        }
    }
}
