/*
 * A base list-row widget that lets the current user send a connection invitation to the user it
 * shows, or cancel an invitation already sent. Subclasses draw the row through setView and
 * setLoading, and refresh stores the user that the click handlers read. A tap on connect goes one
 * of three ways. If nobody is logged in, it opens sign-up for a result. If the user is not checked
 * in to the guide, it asks to check in first. Otherwise onAction chooses to send or cancel from
 * the connection status. Replies update the invitation cache and post a ConnectionChangedEvent on
 * the EventBus. A login result comes back through an activity observer that each attached row
 * registers, and the static sClickedUser decides which row acts on it.
 */
package com.sydato.android.app.activity.attendees;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.payload.InvitationPayload;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.SSOUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public abstract class OutboundActionView extends LinearLayout {

    /**
     * Static, so it is shared by every row: it records whose connect button was tapped, and only
     * the row whose user equals it acts on the later login result.
     */
    private static User sClickedUser;

    private View mConnectActionView;
    private View mCancelActionView;
    protected View mLoadingView;
    protected User mUser;
    /**
     * The user a request was sent for, kept for its reply, since a recycled row may show another
     * user by then.
     */
    protected User mRequestedUser;

    /**
     * Both caches are built only if GlobalsUtil.CURRENT_USER is set when the view is constructed,
     * and otherwise stay null, which is why the callbacks check them before use.
     */
    protected ConnectionCache mConnectionCache;
    protected InvitationCache mInvitationCache;

    protected RestClient mRestClient;

    /**
     * Used both for the sign-up screen and for the SSO login, and it is the only request code the
     * activity observer reacts to.
     */
    protected static final int LOGIN_REQUEST_CODE = 10;

    /**
     * Compared case-insensitively with a throwable's message, to spot an unauthorized failure when
     * no HTTP response is available.
     */
    private final String UNAUTHORIZED_ERROR = "401 Unauthorized";


    public OutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Outside the layout editor the context must be an ObservableActivity, or this cast
        // throws; in edit mode mActivity stays null and every use of it is skipped.
        if (!isInEditMode()) {
            mActivity = (ObservableActivity) context;
        } else {
            mActivity = null;
        }

        // One client per row, and each request first sets its own callback on it, so the reply
        // goes to the send or cancel handler chosen just before.
        mRestClient = new RestClient();

        if (GlobalsUtil.CURRENT_USER != null) {
            mConnectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
            mInvitationCache = new InvitationCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
        }
    }

    /**
     * Stores the user before drawing it, because the click handlers later read mUser rather than a
     * parameter.
     */
    public void refresh(User user) {
        mUser = user;
        if (!isInEditMode()) {
            setView(mUser);
        }
    }

    public abstract void setView(User user);

    /**
     * Notifies the OutboundAction view that the connect action has been tapped.
     * Should normally only be used when clicking the whole item view and not just the actionButton
     */
    public void onAction() {
        if (mUser != null) {
            // Status defaults to NONE, so a plain User or Attendee, or a connection with a null
            // status, leads to sending an invitation.
            AttendeeConnection.ConnectionStatus status = AttendeeConnection.ConnectionStatus.NONE;
            if (mUser instanceof AttendeeConnection) {
                AttendeeConnection connection = (AttendeeConnection) mUser;
                if (connection.getConnectionStatus() != null) {
                    status = connection.getConnectionStatus();
                }
            }

            switch (status) {
                case NONE:
                    sendInvitation();
                    break;
                case OUTBOUND:
                    cancelInvitation();
                    break;
                // Any status other than NONE or OUTBOUND is ignored, so the tap has no effect.
                default:

                    break;
            }
        }
    }

    public View getConnectActionView() {
        return mConnectActionView;
    }

    public View getCancelActionView() {
        return mCancelActionView;
    }

    public abstract void setLoading(boolean loading);

    public void setLoadingView(View view) {
        mLoadingView = view;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public User getUser() {
        return mUser;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain connectAction or this throws a NullPointerException;
        // cancelAction is optional.
        mConnectActionView = findViewById(R.id.connectAction);
        mConnectActionView.setOnClickListener(actionConnectClickListener);

        mCancelActionView = findViewById(R.id.cancelAction);
        if (mCancelActionView != null) {
            mCancelActionView.setOnClickListener(actionCancelClickListener);
        }

        // Taken from the layout at inflation; a later call to setLoadingView replaces it.
        mLoadingView = findViewById(R.id.loadingOutboundAction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // Registered while attached and unregistered on detach, so only rows currently in a
            // window receive activity results.
            mActivity.activityObservable.register(activityObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            mActivity.activityObservable.unregister(activityObserver);
        }
    }

    protected void onActionConnectClick() {
        // Recorded before any branch, so the row can recognise its own user when the login screen
        // returns.
        sClickedUser = mUser;

        // An SSO client counts as logged in even without a stored session.
        if (AccountUtil.isSSOClient(getContext()) || SessionState.getInstance(getContext()).isUserLoggedIn()) {

            // With a positive guide id and no attendance, the action waits behind a check-in
            // dialog; a successful check-in then calls onAction.
            if (GlobalsUtil.GUIDE_ID > 0 && !CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                // user is logged in but is not checked in, show dialog and then perform action
                new android.support.v7.app.AlertDialog.Builder(mActivity)
                        .setMessage(getContext().getResources().getString(R.string.CHECK_IN_TO_NETWORK))
                        .setPositiveButton(getContext().getResources().getString(R.string.CHECK_IN), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performCheckInAction();
                            }
                        })
                        .setNegativeButton(getContext().getResources().getString(R.string.CLOSE), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                onAction();
            }
        } else {
            // no user is logged in
            SignUpForkActivity.startForResult((Activity) getContext(), LOGIN_REQUEST_CODE);
        }
    }

    protected void onActionCancelClick() {
        // Shares onAction with connect, so the status chooses the step: OUTBOUND cancels, while
        // NONE would send an invitation.
        onAction();
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // The user is matched by legacy id, so the row of the clicked user handles the result
            // even after a refresh has made new user objects; other views pass it along.
            if (mUser != null && mUser.equals(sClickedUser)) {
                // After a successful login, attendance is fetched first and the check-in action
                // runs only when that fetch succeeds. Returning true consumes the result.
                if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST_CODE) {
                    RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(getContext(), (int) GlobalsUtil.GUIDE_ID) {
                        @Override
                        public void onSuccess(CheckInRequest.AttendanceResponse response) {
                            super.onSuccess(response);
                            performCheckInAction();
                        }
                    });

                    return true;
                }
            }
            // Results for other rows or other request codes fall through to the default observer
            // handling.
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    private View.OnClickListener actionConnectClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionConnectClick();
        }
    };

    private View.OnClickListener actionCancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionCancelClick();
        }
    };

    /**
     * Set once in the constructor, and null in edit mode.
     */
    protected final ObservableActivity mActivity;

    private RestClient.RestCallback mSendInvitationCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Reads mRequestedUser rather than mUser. A body that is not an Invitation skips the
            // cache and event updates, and only clears loading.
            if (mRequestedUser != null && response.body() != null && response.body() instanceof Invitation) {
                // The analytics target id is null when the invitation has no invitee.
                Invitation invitation = (Invitation) response.body();
                if (mInvitationCache != null) {
                    mInvitationCache.write(invitation);
                }
                // Send an analytics event
                AnalyticsTrackerUtil.trackEvent(
                        new TrackerEventBuilder()
                        .setEvent("ConnectionInitiated")
                        .addProperty("target_user_id", invitation.getInvitee() != null ? invitation.getInvitee().getIdLegacy() : null)
                        .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                        .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID)
                        .build());

                // Notify UI
                AttendeeConnection connection = null;
                // A plain Attendee is wrapped in a new AttendeeConnection, so the posted event
                // carries that new object and the user itself is not changed.
                if (mRequestedUser instanceof AttendeeConnection) {
                    connection = (AttendeeConnection) mRequestedUser;
                } else if (mRequestedUser instanceof Attendee) {
                    connection = new AttendeeConnection((Attendee) mRequestedUser);
                }

                if (connection != null) {
                    // Marking the status OUTBOUND makes the next onAction for this user go to
                    // cancel.
                    connection.setConnectionStatus(AttendeeConnection.ConnectionStatus.OUTBOUND);
                    connection.setInvitationId(invitation.getId());
                    connection.setConnectionGuideName(invitation.getConnectionGuide() != null ? invitation.getConnectionGuide().getName() : "");
                }

                // Posted even when connection is null, which happens when the requested user is
                // neither an AttendeeConnection nor an Attendee.
                EventBus.getDefault().post(new ConnectionChangedEvent(connection));
            }
            setLoading(false);
        }

        @Override
        public void onFailure(Response<Object> response) {
            // On a 401 for an SSO client, the user is signed out and the activity is replaced by
            // the SSO login. The general failure handling below still runs.
            if (response.code() == 401 && AccountUtil.isSSOClient(getContext())) {
                AccountUtil.setUserSignedOut(getContext());
                finishAndLaunchSSOLogin(getContext());
            }
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            // The throwable path cannot read a status code, so it compares the message instead.
            if (UNAUTHORIZED_ERROR.equalsIgnoreCase(t.getMessage()) && AccountUtil.isSSOClient(getContext())) {
                AccountUtil.setUserSignedOut(getContext());
                finishAndLaunchSSOLogin(getContext());
            }
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    /**
     * Make network request to send an invitation.
     */
    private void sendInvitation() {
        // Nothing is sent without session data; that data is passed as the first argument of the
        // API call.
        if (mUser != null && mRestClient != null) {
            String data = SessionState.getInstance(getContext()).getData();
            if (!TextUtils.isEmpty(data)) {
                setLoading(true);
                // Set before the async call, so the reply updates this user even if a refresh
                // rebinds mUser in the meantime.
                mRequestedUser = mUser;
                mRestClient.setCallback(mSendInvitationCallback);
                // The payload carries the invitee's legacy id and the current guide id.
                mRestClient.requestAsync(NetworkingApi.class, "sendInvitation", data, new InvitationPayload(mUser.getIdLegacy(), GlobalsUtil.GUIDE_ID));
            }
        }
    }

    private RestClient.RestCallback mCancelInvitationCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Only an AttendeeConnection is updated. It is changed in place to NONE, so a later
            // tap would send a new invitation.
            if (mRequestedUser instanceof AttendeeConnection) {
                AttendeeConnection connection = (AttendeeConnection) mRequestedUser;

                // Notify UI and database
                if (mInvitationCache != null) {
                    // The invitation is removed by the id stored on the connection when it was
                    // sent.
                    mInvitationCache.removeInvitation(connection.getInvitationId());
                }
                connection.setConnectionStatus(AttendeeConnection.ConnectionStatus.NONE);

                EventBus.getDefault().post(new ConnectionChangedEvent(connection));
            }
            setLoading(false);
        }

        @Override
        public void onFailure(Response<Object> response) {
            if (response.code() == 401 && AccountUtil.isSSOClient(getContext())) {
                AccountUtil.setUserSignedOut(getContext());
                finishAndLaunchSSOLogin(getContext());
            }
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            if (UNAUTHORIZED_ERROR.equalsIgnoreCase(t.getMessage()) && AccountUtil.isSSOClient(getContext())) {
                AccountUtil.setUserSignedOut(getContext());
                finishAndLaunchSSOLogin(getContext());
            }
            setLoading(false);
            mRestClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    /**
     * Make network request to cancel an invitation
     */
    private void cancelInvitation() {
        // Cancelling needs an AttendeeConnection with OUTBOUND status and non-empty session data;
        // any other case silently does nothing.
        if (mUser != null && mUser instanceof AttendeeConnection && mRestClient != null) {
            AttendeeConnection connection = (AttendeeConnection) mUser;
            AttendeeConnection.ConnectionStatus status = AttendeeConnection.ConnectionStatus.NONE;
            if (connection.getConnectionStatus() != null) {
                status = connection.getConnectionStatus();
            }

            final String jwt = SessionState.getInstance(getContext()).getData();
            if (!TextUtils.isEmpty(jwt) && status.equals(AttendeeConnection.ConnectionStatus.OUTBOUND)) {
                // The id and connection are captured before the dialog, so confirming cancels this
                // invitation even if the row has shown another user since.
                final long invitationId = connection.getInvitationId();
                new android.support.v7.app.AlertDialog.Builder(mActivity)
                        .setMessage(getContext().getResources().getString(R.string.CANCEL_CONNECT_REQUEST))
                        .setPositiveButton(getContext().getResources().getString(R.string.CANCEL_REQUEST), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setLoading(true);
                                mRequestedUser = connection;
                                mRestClient.setCallback(mCancelInvitationCallback);
                                mRestClient.requestAsync(NetworkingApi.class, "cancelInvitation", jwt, invitationId);
                            }
                        })
                        .setNegativeButton(getContext().getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Runs the check-in for the current guide and, on success, calls onAction again with whatever
     * user the row holds then. A plain onError does nothing.
     */
    private void performCheckInAction() {
        CheckInAction checkInAction = new CheckInAction(getContext(), GlobalsUtil.GUIDE_ID);
        checkInAction.run(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                onAction();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onError(ErrorResponse response) {
                // Only a not-authorized error consumed by AccountUtil leads to the SSO login;
                // other errors are dropped.
                if (response != null && AccountUtil.consumeNotAuthorizedError(getContext(), response, true)) {
                    finishAndLaunchSSOLogin(getContext());
                }
            }
        });
    }

    /**
     * Finishes the hosting activity and then starts the SSO login with LOGIN_REQUEST_CODE, so the
     * context must be an ObservableActivity.
     */
    private void finishAndLaunchSSOLogin(Context context) {
        ((ObservableActivity) getContext()).finish();
        SSOUtil.getInstance().checkAndInitiateSSOLogin((Activity) context, context, LOGIN_REQUEST_CODE);
    }
}
