/*
 * Shows connection actions for one user in an attendee list and handles removing an existing
 * connection. setView chooses which of the connect, connected and cancel views is visible from the
 * user's connection status. Tapping the connected view asks for confirmation and then sends a
 * removeConnection request through the inherited rest client. setLoading swaps the actions for a
 * loading view and later restores their earlier visibility. On success, the callback sets the
 * status to NONE, drops the connection from the cache and posts ConnectionChangedEvent.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class AttendeeItemOutboundActionView extends OutboundActionView {
    private View mConnect;
    private View mConnected;
    private View mCancel;
    /**
     * These visibilities are saved by setLoading(true) and restored by setLoading(false); the GONE
     * defaults apply if loading is turned off without first being turned on.
     */
    private int mConnectActionPreviousVisibility = View.GONE;
    private int mCancelActionPreviousVisibility = View.GONE;
    private int mConnectionViewPreviousVisibility = View.GONE;

    public AttendeeItemOutboundActionView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mConnect = findViewById(R.id.connectAction);
        mConnected = findViewById(R.id.connected);
        mCancel = findViewById(R.id.cancelAction);

        mConnected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeConnection();
            }
        });
    }

    @Override
    public void setView(User user) {
        mUser = user;

        // All three views are hidden first because setView can be called again for another user,
        // and a null user or the signed-in user ends up with none shown.
        mConnect.setVisibility(View.GONE);
        mConnected.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);

        if (user == null || AccountUtil.isCurrentUser(getContext(), user)) {
            return;
        }

        // A plain User that is not an AttendeeConnection, or one with a null status, falls back to
        // NONE, and the default branch then shows the connect action.
        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;

        if (user instanceof AttendeeConnection) {
            AttendeeConnection attendeeConnection = (AttendeeConnection) user;

            if (attendeeConnection.getConnectionStatus() != null) {
                connectionStatus = attendeeConnection.getConnectionStatus();
            }
        }

        switch (connectionStatus) {
            case OUTBOUND:
                mCancel.setVisibility(View.VISIBLE);
                break;

            case ACTIVE:
                mConnected.setVisibility(VISIBLE);
                break;

            // An incoming request gets no action in this view.
            case INBOUND:
                break;

            default:
                mConnect.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Calls must alternate: a second setLoading(true) would save the already hidden GONE
        // states, and setLoading(false) would then bring nothing back.
        if (loading) {
            mConnectActionPreviousVisibility = getConnectActionView().getVisibility();
            getConnectActionView().setVisibility(View.GONE);
            mCancelActionPreviousVisibility = getCancelActionView().getVisibility();
            getCancelActionView().setVisibility(View.GONE);
            mConnectionViewPreviousVisibility = mConnected.getVisibility();
            mConnected.setVisibility(View.GONE);
            getLoadingView().setVisibility(View.VISIBLE);
        } else {
            getConnectActionView().setVisibility(mConnectActionPreviousVisibility);
            getCancelActionView().setVisibility(mCancelActionPreviousVisibility);
            mConnected.setVisibility(mConnectionViewPreviousVisibility);
            getLoadingView().setVisibility(View.GONE);
        }
    }

    public void removeConnection() {
        // Removal applies only to a user carrying connection data, with a rest client available,
        // an ACTIVE status and a stored session token; otherwise the tap does nothing.
        if (mUser == null || !(mUser instanceof AttendeeConnection) || mRestClient == null) {
            return;
        }

        AttendeeConnection attendeeConnection = (AttendeeConnection) mUser;
        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;

        if (attendeeConnection.getConnectionStatus() != null) {
            connectionStatus = attendeeConnection.getConnectionStatus();
        }

        final String jwt = SessionState.getInstance(getContext()).getData();

        if (TextUtils.isEmpty(jwt) || !connectionStatus.equals(AttendeeConnection.ConnectionStatus.ACTIVE)) {
            return;
        }

        // Captured before the dialog so the request uses the connection id as it was when asked.
        final long connectionId = attendeeConnection.getConnectionId();

        new android.support.v7.app.AlertDialog.Builder(mActivity)
                .setMessage(getContext().getResources().getString(R.string.REMOVE_CONNECTION_QUESTION))
                .setPositiveButton(getContext().getResources().getString(R.string.REMOVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setLoading(true);
                        // Stored on the view so the shared callback, whose methods receive only
                        // the response, knows which connection the reply belongs to.
                        mRequestedUser = attendeeConnection;

                        // The rest client is given the removal callback right before the request,
                        // so this reply is routed to mRemoveConnectionCallback.
                        mRestClient.setCallback(mRemoveConnectionCallback);
                        mRestClient.requestAsync(NetworkingApi.class, "removeConnection", jwt, connectionId);
                    }
                }).setNegativeButton(getContext().getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).show();
    }

    private RestClient.RestCallback mRemoveConnectionCallback = new RestClient.RestCallback() {

        @Override
        public void onSuccess(Response<Object> response) {
            // The instanceof check also rules out a null mRequestedUser.
            if (mRequestedUser instanceof AttendeeConnection) {
                AttendeeConnection attendeeConnection = (AttendeeConnection) mRequestedUser;

                if (mConnectionCache != null) {
                    mConnectionCache.removeConnection(attendeeConnection.getConnectionId());
                }

                // The user object itself is set to NONE before the event is posted, so listeners
                // reading it see the connection as gone.
                attendeeConnection.setConnectionStatus(AttendeeConnection.ConnectionStatus.NONE);
                EventBus.getDefault().post(new ConnectionChangedEvent(attendeeConnection));
            }

            // This restores the visibilities saved before the request; they are not recomputed
            // here from the new NONE status.
            setLoading(false);
        }

        @Override
        public void onFailure(final Response<Object> response) {
            setLoading(false);

            mRestClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable error) {
            setLoading(false);

            mRestClient.onApiCallFailure(getContext(), error.getLocalizedMessage());
        }
    };

    @Override
    protected void onActionConnectClick() {
        // Connecting directly requires a logged-in user who attends the current guide; otherwise a
        // check-in banner is requested and the parent class's click handling runs.
        if (SessionState.getInstance(getContext()).isUserLoggedIn()
                && GlobalsUtil.GUIDE_ID !=0
                && CurrentUserAttendingEvents.getInstance().getAttendance((int) GlobalsUtil.GUIDE_ID)) {
            onAction();
        } else {
            EventBus.getDefault().post(new ToggleCheckInBannerEvent(true));
            super.onActionConnectClick();
        }
    }
}
