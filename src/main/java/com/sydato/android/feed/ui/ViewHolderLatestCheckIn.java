/*
 * Binds the latest check-ins card: a count, a relative time, a list of users who recently checked
 * in, and a button that opens the full attendee list. configure shows a progress view while an
 * AsyncTaskNetworkingDataFetch loads networking data. In onPostExecute it maps each check-in's
 * user to the richest record found, preferring the current user itself, then an invitation, a
 * connection or an attendee, and fills a LatestCheckinsAdapter. If no users result, the card asks
 * the feed to remove it with a DELETED FeedEvent. Tapping a listed user opens their public profile
 * and records the interaction.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.cache.AttendeeCache;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.feed.model.card.Attendance;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.NetworkingUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderLatestCheckIn extends RecyclerView.ViewHolder {

    public ViewHolderLatestCheckIn(View itemView) {
        super(itemView);
    }

    public static ViewHolderLatestCheckIn create(ViewGroup parent) {
        return new ViewHolderLatestCheckIn(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_latest_check_in, parent, false));
    }

    /**
     * When the card has no attendance entries nothing is fetched, and the list and progress views
     * keep whatever visibility they already had.
     */
    public static void configure(final RecyclerView.ViewHolder holder, final LatestCheckIn latestCheckIn) {
        final Context context = holder.itemView.getContext();
        final TextView checkedInAttendeesCount = (TextView) holder.itemView.findViewById(R.id.checkInCount);
        final TextView checkInDateTimeTitle = (TextView) holder.itemView.findViewById(R.id.checkInDateTimeTitle);

        TextView viewAllAttendeesButton = (TextView) holder.itemView.findViewById(R.id.viewAllAttendeesButton);
        viewAllAttendeesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null card is still tracked, with an empty card type.
                FeedUtil.trackCardInteraction(latestCheckIn != null ? latestCheckIn.getCardType() : "", AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_ATTENDEES);
                viewAllAttendees(view.getContext());
            }
        });

        final RecyclerView attendeesRecyclerView = (RecyclerView) holder.itemView.findViewById(R.id.checkedInAttendees);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attendeesRecyclerView.setLayoutManager(layoutManager);

        final View progress = holder.itemView.findViewById(R.id.latestCheckInCardProgress);

        if (latestCheckIn != null && latestCheckIn.getAttendanceList() != null && !latestCheckIn.getAttendanceList().isEmpty()) {

            // The list stays hidden behind the progress view until the fetched data has been
            // merged.
            attendeesRecyclerView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            new AsyncTaskNetworkingDataFetch(context, false) {
                @Override
                protected void onPostExecute(NetworkingDataFetchResult dataCallbackData) {
                    super.onPostExecute(dataCallbackData);
                    // A new adapter is built for each result and replaces any earlier one on this
                    // recycled list.
                    final LatestCheckinsAdapter adapter = new LatestCheckinsAdapter(context);
                    adapter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (attendeesRecyclerView != null && adapter != null) {
                                // The tapped row's adapter position maps back to its User; a null
                                // item makes the tap do nothing.
                                int position = attendeesRecyclerView.getChildAdapterPosition(view);
                                User attendee = adapter.getItem(position);
                                if (attendee != null) {
                                    PublicProfileActivity.start(context, attendee);
                                    FeedUtil.trackCardInteraction(latestCheckIn != null ? latestCheckIn.getCardType() : "", AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_USER_PROFILE, attendee.getIdLegacy());
                                }
                            }
                        }
                    });
                    attendeesRecyclerView.setAdapter(adapter);
                    List<User> attendances = new ArrayList<User>();
                    // Without fetched data the list stays empty, and the card is deleted below.
                    if (dataCallbackData != null) {
                        AttendeeCache attendeeCache = null;
                        // The attendee cache is used only when the guide has a non-empty product
                        // identifier.
                        if (GlobalsUtil.GUIDE != null && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getProductIdentifier())) {
                            attendeeCache = new AttendeeCache(context, GlobalsUtil.GUIDE.getProductIdentifier());
                        }
                        for (Attendance attendance : latestCheckIn.getAttendanceList()) {
                            if (attendance != null && attendance.getUser() != null) {
                                // The current user is taken from the global user object rather
                                // than looked up in the fetched lists.
                                if (GlobalsUtil.CURRENT_USER != null && attendance.getUser().equals(GlobalsUtil.CURRENT_USER)) {
                                    attendances.add(GlobalsUtil.CURRENT_USER);
                                } else {
                                    // check for a matching attendee
                                    User attendee = NetworkingUtil.getMatchingAttendee(dataCallbackData.getAttendees(), attendance.getUser());
                                    // A user not found among the fetched attendees is written to
                                    // the cache as a new Attendee.
                                    if (attendee == null && attendeeCache != null) {
                                        attendeeCache.write(new Attendee(attendance.getUser()));
                                        attendeeCache.close();
                                    }
                                    // check for a matching connection or invitation
                                    User connectionUser = NetworkingUtil.getConnectionUser(dataCallbackData.getConnections(), attendance.getUser().getIdLegacy());
                                    // Connections and invitations are both matched by the user's
                                    // legacy id.
                                    User invitationUser = NetworkingUtil.getInvitationUser(dataCallbackData.getInvitations(), attendance.getUser().getIdLegacy());
                                    // prefer the invitation, then the connection, then the attendee, then the plain user
                                    attendances.add(
                                            invitationUser != null ? invitationUser :
                                            connectionUser != null ? connectionUser :
                                            attendee != null ? attendee : attendance.getUser()
                                    );
                                }
                            }
                        }
                    }

                    // If list is null or there are no attendees showing then delete card.
                    if (attendances != null && attendances.size() == 0) {
                        // Deletion is left to whoever handles the event; this holder's views are
                        // not changed, so the progress view stays visible.
                        EventBus.getDefault().post(new FeedEvent(latestCheckIn, FeedEvent.EventType.DELETED));
                    } else {
                        // The plural form is chosen by the count, and the count is also the format
                        // argument; for example, three users selects the plural form filled with
                        // 3.
                        checkedInAttendeesCount.setText(context.getResources().getQuantityString(R.plurals.LATEST_CHECK_IN_COUNT, attendances.size(), attendances.size()));
                        // The time shown comes from the first attendance entry's last update. The
                        // list is known to be non-empty from the check before the fetch, so get(0)
                        // is in range.
                        if (latestCheckIn != null && latestCheckIn.getAttendanceList() != null && latestCheckIn.getAttendanceList().get(0) != null) {
                            checkInDateTimeTitle.setText(DateUtil.getRelativeTimeSpanString(context, latestCheckIn.getAttendanceList().get(0).getLastUpdated()));
                        }
                        adapter.setAllItems(attendances);
                        progress.setVisibility(View.GONE);
                        attendeesRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Opens the attendee list for the current guide, passing its id as an int extra named guideId.
     * FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
     */
    private static void viewAllAttendees(Context context) {
        Intent intent = new Intent(context, AttendeesActivity.class);
        intent.putExtra("guideId", (int) GlobalsUtil.GUIDE_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
