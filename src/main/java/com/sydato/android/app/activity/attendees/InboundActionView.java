/*
 * Shows accept and decline actions for an invitation that another attendee sent to the current
 * user, and hides itself for any other user. refresh stores the user and sets visibility from its
 * connection status. A click checks that the status is INBOUND and that a session token is
 * present, then switches the row to its loading view and sends an async request on the shared
 * RestClient with the callback for that action. A successful reply updates the invitation and
 * connection caches, changes the status on the stored AttendeeConnection and posts a
 * ConnectionChangedEvent on the default EventBus. A failure restores the buttons and passes the
 * message to RestClient.onApiCallFailure.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class InboundActionView extends LinearLayout {

    /**
     * One client is created per view and used for both requests, so setCallback must run right
     * before each requestAsync to attach the matching handler.
     */
    private RestClient mRestClient;
    private View mAcceptAction;
    private View mDeclineAction;
    private View mLoadingView;
    /**
     * Both caches stay null when no current user existed at construction, and every later use
     * checks for that.
     */
    private InvitationCache mInvitationCache;
    private ConnectionCache mConnectionCache;
    private User mUser;
    /**
     * The user whose invitation is being accepted or declined, kept for the reply, since a
     * recycled row may show another user by then.
     */
    private AttendeeConnection mRequestedUser;

    public InboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRestClient = new RestClient();

        if (GlobalsUtil.CURRENT_USER != null) {
            mConnectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
            mInvitationCache = new InvitationCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
        }
    }

    /**
     * Keeps the user for the click handlers, which act on whatever user was set most recently.
     */
    public void refresh(User user) {
        mUser = user;
        setView(user);
    }

    /**
     * Replaces the loading view found in onFinishInflate, so a caller can point the spinner at a
     * view outside this layout.
     */
    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    /**
     * Does nothing without a loading view, so the buttons never vanish with nothing shown in their
     * place. It dereferences both action views, so it relies on onFinishInflate having run.
     */
    public void setLoading(boolean isLoading) {
        if (mLoadingView != null) {
            if (isLoading) {
                mAcceptAction.setVisibility(GONE);
                mDeclineAction.setVisibility(GONE);
                mLoadingView.setVisibility(VISIBLE);
            } else {
                mAcceptAction.setVisibility(VISIBLE);
                mDeclineAction.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAcceptAction = findViewById(R.id.actionAccept);
        mAcceptAction.setOnClickListener(mAcceptClickListener);
        mDeclineAction = findViewById(R.id.actionDecline);
        mDeclineAction.setOnClickListener(mDeclineClickListener);
        // findViewById returns null if the layout has no such id, which turns setLoading into a
        // no-op until setLoadingView is called.
        mLoadingView = findViewById(R.id.loadingView);
    }

    private View.OnClickListener mAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InboundActionView.this.acceptInvite();
        }
    };

    private View.OnClickListener mDeclineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InboundActionView.this.declineInvite();
        }
    };

    /**
     * Status defaults to NONE for any user that is not an AttendeeConnection or has a null status.
     * For example, a plain User gives NONE, so the view is GONE, while an AttendeeConnection with
     * status INBOUND gives VISIBLE.
     */
    private void setView(User user) {
        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;

        if (user instanceof AttendeeConnection) {
            AttendeeConnection connection = (AttendeeConnection) user;
            if (connection.getConnectionStatus() != null) {
                connectionStatus = connection.getConnectionStatus();
            }
        }

        this.setVisibility(connectionStatus.equals(AttendeeConnection.ConnectionStatus.INBOUND) ? VISIBLE : GONE);
    }

    private void acceptInvite() {
        // The instanceof test also fails for null, so a click before refresh or on a non-attendee
        // user is ignored.
        if (mUser == null || !(mUser instanceof AttendeeConnection) || mRestClient == null) { return; }
        AttendeeConnection attendeeConnection = (AttendeeConnection)mUser;
        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;

        if (attendeeConnection.getConnectionStatus() != null) {
            connectionStatus = attendeeConnection.getConnectionStatus();
        }

        long invitationId = attendeeConnection.getInvitationId();
        String jwt = SessionState.getInstance(getContext()).getData();

        // With an empty token or a status other than INBOUND nothing is sent and the buttons stay
        // visible. This also blocks a second accept once a success has changed the status to
        // ACTIVE.
        if (!TextUtils.isEmpty(jwt) && connectionStatus.equals(AttendeeConnection.ConnectionStatus.INBOUND)) {
            setLoading(true);
            // Points at the same object passed to refresh, so the callback's status changes are
            // visible to every holder of that reference.
            mRequestedUser = attendeeConnection;
            mRestClient.setCallback(mAcceptInviteCallback);
            mRestClient.requestAsync(NetworkingApi.class, "acceptInvitation", jwt, invitationId);
        }
    }

    private void declineInvite() {
        if (mUser == null || !(mUser instanceof AttendeeConnection) || mRestClient == null) { return; }
        AttendeeConnection attendeeConnection = (AttendeeConnection)mUser;

        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;

        if (attendeeConnection.getConnectionStatus() != null) {
            connectionStatus = attendeeConnection.getConnectionStatus();
        }

        final long invitationId = attendeeConnection.getInvitationId();
        final String jwt = SessionState.getInstance(getContext()).getData();

        // The token and invitation id are read when the button is clicked, not when the dialog is
        // confirmed.
        if (!TextUtils.isEmpty(jwt) && connectionStatus.equals(AttendeeConnection.ConnectionStatus.INBOUND)) {
            // Ask the user to confirm before the invitation is cancelled
            new android.support.v7.app.AlertDialog.Builder(getContext())
                .setMessage(getContext().getResources().getString(R.string.CANCEL_CONNECT_REQUEST))
                .setPositiveButton(getContext().getResources().getString(R.string.CANCEL_REQUEST), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setLoading(true);
                        mRequestedUser = attendeeConnection;
                        mRestClient.setCallback(mDeclineInviteCallback);
                        mRestClient.requestAsync(NetworkingApi.class, "cancelInvitation", jwt, invitationId);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setLoading(false);
                                dialog.cancel();
                            }
                        }).show();
        }
    }

    /**
     * Handles only replies whose body is a Connection. Any other body just ends the loading state
     * and leaves the status and caches unchanged.
     */
    private RestClient.RestCallback mAcceptInviteCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            if (mRequestedUser != null && response.body() != null && response.body() instanceof Connection) {
                Connection connection = (Connection) response.body();
                if (mConnectionCache != null) {
                    mConnectionCache.write(connection);
                }
                if (mInvitationCache != null) {
                    // The invitation id is read from the requested user, not from mUser, so a
                    // later refresh with another user cannot redirect this removal.
                    mInvitationCache.removeInvitation(mRequestedUser.getInvitationId());
                }

                AttendeeConnection attendeeConnection = mRequestedUser;
                attendeeConnection.setConnectionStatus(AttendeeConnection.ConnectionStatus.ACTIVE);
                attendeeConnection.setConnectionId(connection.getId());
                // Falls back to an empty guide name when the connection has no guide, so the field
                // is never null after acceptance.
                attendeeConnection.setConnectionGuideName(connection.getConnectionGuide() != null ? connection.getConnectionGuide().getName() : "");
                // Records the accept with the target's legacy id and the guide and owner ids held
                // in GlobalsUtil at the time of the reply.
                AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder().setEvent("ConnectionReciprocated").addProperty("target_user_id", mRequestedUser.getIdLegacy()).addProperty("guide_id", GlobalsUtil.GUIDE_ID).addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID).build());
                EventBus.getDefault().post(new ConnectionChangedEvent(attendeeConnection));
            }

            setLoading(false);
        }

        @Override
        public void onFailure(Response<Object> response) {
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable e) {
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), e.getLocalizedMessage());
        }
    };

    /**
     * The response body is not inspected; any success resets the status to NONE and drops the
     * cached invitation.
     */
    private RestClient.RestCallback mDeclineInviteCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            if (mRequestedUser != null) {
                if (mInvitationCache != null) {
                    mInvitationCache.removeInvitation(mRequestedUser.getInvitationId());
                }
                AttendeeConnection attendeeConnection = mRequestedUser;
                // setView is not called again here, so the view stays visible and
                // setLoading(false) below shows the buttons again until refresh runs.
                attendeeConnection.setConnectionStatus(AttendeeConnection.ConnectionStatus.NONE);
                EventBus.getDefault().post(new ConnectionChangedEvent(attendeeConnection));
            }

            setLoading(false);
        }

        // Runs when the server returns an error response; the overload below handles exceptions
        // such as network errors. Both restore the buttons before reporting.
        @Override
        public void onFailure(Response<Object> response) {
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable e) {
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), e.getLocalizedMessage());
        }
    };
}
