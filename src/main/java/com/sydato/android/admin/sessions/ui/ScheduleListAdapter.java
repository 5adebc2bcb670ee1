/*
 * Feeds a sectioned list with a guide's sessions from four days before to four days after today,
 * in the guide's time zone. refresh requests the first page. Each response that belongs to the
 * current load clears the list if it is the first page, adds a date header the first time a day
 * appears and places each session under that day's header. It then follows the next link until
 * none is left. The RefreshListener hears when loading starts and stops, and failures show a
 * connection toast.
 */
package com.sydato.android.admin.sessions.ui;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.admin.sessions.util.ScheduleApi;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.rest.model.PaginatedResponse;
import com.sydato.android.ui.recyclerview.BindableHeaderRecyclerViewAdapter;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScheduleListAdapter extends BindableHeaderRecyclerViewAdapter<SessionListItemView, Session> implements Callback<PaginatedResponse<Session>> {

    /**
     * Headers spell out weekday, month name, day and year; the API bounds are year-month-day.
     */
    private final DateTimeFormatter headerDateFormatter = DateTimeFormat.forPattern("EEEE', 'MMMM' 'd', 'y");
    private final DateTimeFormatter apiDateFormatter = DateTimeFormat.forPattern("yyyy'-'MM'-'dd");

    private final Guide guide;
    private final String jwt;
    private final ScheduleApi api;
    private final RefreshListener refreshListener;
    private final TodayScrollListener todayScrollListener;
    private final Context context;

    /**
     * Days that already have a header, in the order first seen. An index here is the section index
     * passed to addItem and getHeaderPosition.
     */
    private List<DateTime> dateList = new ArrayList<>();
    /**
     * The call of the current load's latest page; a page of an earlier load that answers after a
     * refresh is dropped.
     */
    private Call<PaginatedResponse<Session>> currentCall;

    public ScheduleListAdapter(Context context, Guide guide, String jwt, RefreshListener refreshListener, TodayScrollListener todayScrollListener) {
        super(R.layout.view_session_list_item, R.layout.view_component_row_header);
        this.context = context;
        this.guide = guide;
        this.jwt = jwt;
        this.refreshListener = refreshListener;
        this.todayScrollListener = todayScrollListener;
        this.api = new Retrofit.Builder().baseUrl(Settings.getHost("https://builder.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ScheduleApi.class);
    }

    public void refresh() {
        if(guide != null) {
            if(refreshListener != null) {
                refreshListener.onRefresh(true);
            }

            // Both bounds are midnight in the guide's zone, four days either side of today.
            DateTime start = DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay().minusDays(4);
            DateTime end = DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay().plusDays(4);
            // Replacing currentCall makes any still-pending page of an earlier load get ignored.
            currentCall = api.getSessions(guide.getGuideId(), apiDateFormatter.print(start), apiDateFormatter.print(end), jwt, context.getResources().getString(R.string.app_id));
            currentCall.enqueue(this);
        }
    }

    public boolean containsToday() {
        if(guide != null) {
            DateTime today = DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay();
            return dateList.contains(today);
        }
        return false;
    }

    public int getTodayIndex() {
        if(guide != null) {
            DateTime today = DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay();
            if(dateList.contains(today)) {
                // Converts today's section index to the adapter position of its header. Returns -1
                // when no loaded session falls on today.
                return getHeaderPosition(dateList.indexOf(today));
            }
        }
        return -1;
    }

    @Override
    public void onResponse(Call<PaginatedResponse<Session>> call, Response<PaginatedResponse<Session>> response) {
        if (call != currentCall) {
            return;
        }
        if(response.body() != null) {
            // Only the first page has no previous link, so only it empties the items and the
            // header dates.
            if(TextUtils.isEmpty(response.body().getPrevious())) {
                this.clear();
                dateList.clear();
            }
            if(response.body().getResults() != null) {
                for(Session session : response.body().getResults()) {
                    if(session != null && guide != null) {
                        // Sessions are bucketed by their start's day in the guide's zone, which
                        // can differ from the day in the UTC string.
                        DateTime date = DateTime.parse(session.getStartTime()).toDateTime(guide.getSummary().dateTimeZone).withTimeAtStartOfDay();
                        if (!dateList.contains(date.withTimeAtStartOfDay())) {
                            dateList.add(date.withTimeAtStartOfDay());
                            // Today's section is labelled with the TODAY string rather than a
                            // date.
                            if (date.isEqual(DateTime.now(guide.getSummary().dateTimeZone).withTimeAtStartOfDay())) {
                                addSectionHeader(context.getString(R.string.TODAY));
                            } else {
                                addSectionHeader(headerDateFormatter.print(date));
                            }
                        }
                        // Sections keep the order in which days first appear across pages; they
                        // are not sorted.
                        addItem(dateList.indexOf(date), session);
                    }
                }
            }
            // The refresh indicator stops after the last page, or when a call fails.
            if (TextUtils.isEmpty(response.body().getNext())) {
                if(refreshListener != null) {
                    refreshListener.onRefresh(false);
                }
            } else {
                // Later pages use the full next link and replace currentCall, so the chain stays
                // current.
                currentCall = api.getSessions(response.body().getNext(), jwt, context.getResources().getString(R.string.app_id));
                currentCall.enqueue(this);
            }
        } else {
            // An error status ends the refresh as a failed call does.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<PaginatedResponse<Session>> call, Throwable t) {
        // A failure from a superseded load is ignored as well, so it neither stops the indicator
        // nor shows a toast.
        if (call != currentCall) {
            return;
        }
        if(refreshListener != null) {
            refreshListener.onRefresh(false);
        }
        ToastUtil.showToastBottom(context, R.string.ERROR_CHECK_CONNECTION);
    }

    public interface RefreshListener {
        void onRefresh(boolean isRefreshing);
    }

    public interface TodayScrollListener {
        void onFoundToday(int position);
    }
}
