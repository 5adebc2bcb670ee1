/*
 * Opens a one-to-one chat with a chosen user, but only after the user is logged in and, when a
 * positive guide id is set, checked in to that guide. executeAction either starts ChatRoomActivity
 * at once or shows a dialog. The dialog leads to the sign-up flow or to a CheckInAction, and a
 * successful sign-up result returns through the activity observer, which then continues with the
 * check-in. If the messaging client is not yet authenticated, a SendMessageCommand is queued and
 * run by the authentication listener once onAuthenticated fires. Call cleanUp when the owning
 * activity finishes, to drop both listeners registered in the constructor.
 */
package com.sydato.android.app.activity.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SendMessageRequest {

    /**
     * Request code passed to SignUpForkActivity; the activity observer only continues with the
     * check-in for results that carry this code together with RESULT_OK.
     */
    private static final int MESSAGE_LOGIN_REQUEST_CODE = 12;

    private final Context context;
    private final ObservableActivity activity;

    private final LayerClient layerClient;
    private User user;
    /**
     * Zero or negative means there is no guide context: executeAction then skips the attendance
     * check, and the value is still passed as is to ChatRoomActivity.
     */
    private long guideId = 0;
    /**
     * Chat launches waiting for authentication; each onAuthenticated callback polls and runs at
     * most one of them.
     */
    private Queue<SendMessageCommand> commands = new LinkedBlockingQueue<>();

    /**
     * Registers an activity observer and an authentication listener, so every instance must later
     * be paired with a cleanUp call. connect() runs before the client is read back, and the client
     * may still be null, in which case no authentication listener is registered.
     */
    public SendMessageRequest(ObservableActivity activity, long guideId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.guideId = guideId;

        activity.activityObservable.register(activityObserver);

        LayerClientManager layerClientManager = LayerClientManager.getInstance(context);
        layerClientManager.connect();
        layerClient = layerClientManager.getLayerClient();

        if (layerClient != null) {
            layerClient.registerAuthenticationListener(layerAuthenticationListener);
        }

        User currentUser = GlobalsUtil.CURRENT_USER;
        String userId = null;
        if (layerClient != null && layerClient.isAuthenticated() && currentUser != null) {
            if (!TextUtils.isEmpty(currentUser.getId()) && !TextUtils.isEmpty(layerClient.getAuthenticatedUserId()) &&
                    layerClient.getAuthenticatedUserId().equals(currentUser.getId())) {
                userId = layerClient.getAuthenticatedUserId();
            }
            if (userId != null) {
                AccountUtil.setUserSignedOut(context);
            }
        }
    }

    /**
     * Must be called before executeAction; with no user set, a caller who is logged in and checked
     * in gets no action at all.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Goes to the chat only when the session is logged in and either guideId <= 0 or the cached
     * attendance for guideId is true; otherwise it asks the user to check in. Example: with
     * guideId 7 and no recorded attendance, the dialog appears even for a logged-in user.
     */
    public void executeAction() {
        if (SessionState.getInstance(context).isUserLoggedIn() &&
                (guideId <= 0 || CurrentUserAttendingEvents.getInstance().getAttendance(guideId))) {
            if (user != null) {
                launchSendMessage(user);
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                    .setMessage(context.getResources().getString(R.string.CHECK_IN_TO_MESSAGE))
                    .setPositiveButton(context.getResources().getString(R.string.CHECK_IN), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Attempt to login before making check in request
                            if (!AccountUtil.isSSOClient(context) && !SessionState.getInstance(activity).isUserLoggedIn()) {
                                SignUpForkActivity.startForResult(activity, MESSAGE_LOGIN_REQUEST_CODE);
                            } else {
                                makeCheckInRequest();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alert.show();
        }
    }

    /**
     * Undoes the registrations made in the constructor; after this, a queued command no longer
     * runs because the authentication listener is gone.
     */
    public void cleanUp() {
        activity.activityObservable.unregister(activityObserver);
        if (layerClient != null) {
            layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
        }
    }

    /**
     * On success, continues with the user field as it stands at that moment; the error overload
     * that receives a response shows nothing.
     */
    private void makeCheckInRequest() {
        new CheckInAction(context, guideId).run(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                launchSendMessage(user);
            }

            @Override
            public void onError() {
                ToastUtil.showToastBottom(context, context.getResources().getString(R.string.ERROR_CHECK_CONNECTION));
            }

            @Override
            public void onError(ErrorResponse error) {
                // do nothing
            }
        });
    }

    /**
     * Messaging oneself is ignored in both branches. When the client is authenticated the chat
     * opens at once; otherwise a command is queued and authentication is started, so the chat
     * opens from onAuthenticated.
     */
    private void launchSendMessage(User messageUser) {
        if (layerClient != null && layerClient.isAuthenticated() && !(AccountUtil.isCurrentUser(context, messageUser))) {
            ChatRoomActivity.start(activity, messageUser, guideId);
        } else if (!(AccountUtil.isCurrentUser(context, messageUser))) {
            commands.add(new SendMessageCommand());
            layerClient.authenticate();
        }
    }

    /**
     * Deferred chat launch; it reads user and guideId when it executes, not when it was queued.
     */
    private class SendMessageCommand {
        private void execute() {
            ChatRoomActivity.start(activity, user, guideId);
        }
    }

    /**
     * Handles only the sign-up result for this request code; every other result goes to the
     * default handling and its return value is passed through.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean success = false;
            if (Activity.RESULT_OK == resultCode && MESSAGE_LOGIN_REQUEST_CODE == requestCode) {
                success = true;
                makeCheckInRequest();
            } else {
                success = super.onActivityResult(requestCode, resultCode, data);
            }

            return success;
        }
    };

    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            // poll returns null when nothing is queued, for example when authentication was
            // started elsewhere, so the callback then does nothing.
            SendMessageCommand command = commands.poll();
            if (command != null) {
                command.execute();
            }
        }

        @Override
        public void onAuthenticationError(LayerClient layerClient, LayerException e) {
            // do nothing
        }
    };
}
