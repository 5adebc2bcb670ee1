/*
 * Binds the check-in feed card and runs the check-in when its button is tapped. configure finds
 * the card's views and points the button at performCheckInAction. For a logged-out user who is not
 * an SSO client, that method asks them to log in; otherwise it pulses the icon and sends a
 * CheckInAction. Success shows the success look and then ends the pulse, and that end posts a
 * CHECKED_IN feed event; any error resets the card. Both login paths, from the dialog or after an
 * SSO NOT_AUTHORIZED error, first register a one-shot activity-result observer through
 * attachObserver, so a successful login reruns the check-in with the same card's views.
 */
package com.sydato.android.feed.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * Holds no per-card fields; all binding is done by the static configure, which expects an item
 * view inflated from the check-in card layout.
 */
public class ViewHolderCheckIn extends RecyclerView.ViewHolder {

    /**
     * Request code shared by the plain and the SSO login screens; the observer retries the
     * check-in only for a result carrying this code together with RESULT_OK.
     */
    protected static final int LOGIN_REQUEST_CODE = 10;

    /**
     * These statics are overwritten by every configure call, so they hold the most recently bound
     * card's context and check-in, not necessarily the one whose button was tapped; a tap acts
     * with its own card's.
     */
    private static Handler mHandler;
    private static Context mContext;
    private static CheckIn mCheckIn;

    public ViewHolderCheckIn(View itemView) {
        super(itemView);
    }

    /**
     * The layout is inflated against the parent for its layout params but not attached, since
     * RecyclerView attaches item views itself.
     */
    public static ViewHolderCheckIn create(ViewGroup parent) {
        return new ViewHolderCheckIn(LayoutInflater.from(parent.getContext()).inflate(R.layout.check_in_card, parent, false));
    }

    /**
     * Runs on every bind and replaces the button's click listener, so a recycled view acts only on
     * the check-in it was last bound to.
     */
    public static void configure(final RecyclerView.ViewHolder holder, final CheckIn checkIn) {

        final ImageView checkInIcon = (ImageView) holder.itemView.findViewById(R.id.checkInIcon);
        final TextView checkInConnectText = (TextView) holder.itemView.findViewById(R.id.checkInConnectText);
        final TextView checkInText = (TextView) holder.itemView.findViewById(R.id.checkInText);

        mContext = holder.itemView.getContext();
        mCheckIn = checkIn;
        // A handler on the main looper, so the success updates posted through it in onSuccess run
        // on the main thread.
        mHandler = new Handler(Looper.getMainLooper());

        ComponentButton checkInButton = (ComponentButton) holder.itemView.findViewById(R.id.checkInCardButton);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The captured card's context and checkIn are passed rather than the statics, so
                // the action targets the card actually tapped.
                performCheckInAction(holder.itemView.getContext(), checkIn, checkInText, checkInConnectText, checkInIcon ,view);
            }
        });
    }

    /**
     * The context must be an Activity that is also an ObservableActivity, because both login paths
     * cast it to each. The card ends in one of two states: the idle prompt with checkInText shown,
     * or the in-progress text with checkInText hidden.
     */
    private static void performCheckInAction(final Context context, final CheckIn checkIn, final TextView checkInText,
                                             final TextView checkInConnectText, final ImageView checkInIcon, final View view) {

        // SSO clients skip this prompt even when logged out; for them an authorization failure is
        // handled in onError below.
        if (!AccountUtil.isSSOClient(context) && !SessionState.getInstance(context).isUserLoggedIn()) {

            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.LOGIN_TO_CHECK_IN))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The observer is registered before the login screen starts, so the
                            // login result comes back to it and the check-in is retried for this
                            // same card.
                            attachObserver(context, checkIn, checkInText, checkInConnectText, checkInIcon ,view);
                            LoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves the card idle, with the prompt shown and the subtitle
                            // restored.
                            checkInText.setVisibility(View.VISIBLE);
                            checkInConnectText.setText(context.getString(R.string.CHECK_IN_CARD_SUBTITLE_TEXT));
                        }
                    })
                    .show();
        } else {
            checkInText.setVisibility(View.GONE);
            checkInConnectText.setText(context.getString(R.string.CHECK_IN_IN_PROCESS));

            final ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(checkInIcon,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.6f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.6f));
            // Pulses the icon between normal size and 1.6x until end() is called on success, or it
            // is stopped on error.
            scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            scaleAnimation.start();
            // Only onAnimationEnd does anything. end() in onSuccess fires it, while askAgain
            // removes this listener before cancelling, so a failed check-in never posts
            // CHECKED_IN.
            scaleAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The event goes out 500 ms after the pulse ends. Together with the 600 ms
                    // delay in onSuccess, that is about 1100 ms after the server confirms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Notify the feed that the check-in happened
                            de.greenrobot.event.EventBus.getDefault().post(new FeedEvent(checkIn, FeedEvent.EventType.CHECKED_IN));
                        }
                    }, 500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // A failed check-in stops the pulse without telling the feed it happened, and the card
            // asks again.
            final Runnable askAgain = new Runnable() {
                @Override
                public void run() {
                    // Listeners are removed first because cancel() also calls onAnimationEnd,
                    // which would otherwise post CHECKED_IN for a failed attempt.
                    scaleAnimation.removeAllListeners();
                    scaleAnimation.cancel();
                    // cancel() leaves the icon at whatever scale it reached mid-pulse, so the
                    // normal size is set back by hand.
                    checkInIcon.setScaleX(1f);
                    checkInIcon.setScaleY(1f);
                    checkInText.setVisibility(View.VISIBLE);
                    checkInConnectText.setText(context.getString(R.string.CHECK_IN_CARD_SUBTITLE_TEXT));
                }
            };
            // The check-in always targets the current guide id from GlobalsUtil, not any field of
            // the card's CheckIn.
            CheckInAction action = new CheckInAction(context, GlobalsUtil.GUIDE_ID);
            action.run(new ActionResponseCallback() {
                @Override
                public void onSuccess() {
                    // The success colours and message are applied 600 ms later, and only then does
                    // end() stop the pulse and trigger the CHECKED_IN event.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkInIcon.setColorFilter(view.getResources().getColor(R.color.card_icon_primary));
                            checkInConnectText.setText(view.getContext().getString(R.string.CHECK_IN_SUCCESS_MESSAGE));
                            checkInConnectText.setTextColor(context.getResources().getColor(R.color.card_icon_primary));
                            scaleAnimation.end();
                        }
                    }, 600);
                    // Tracking is recorded straight away, not after the delay.
                    FeedUtil.trackCardInteraction(checkIn.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.CHECK_IN);
                }

                @Override
                public void onError() {
                    askAgain.run();
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    // Every error resets the card first, including the SSO case below.
                    askAgain.run();
                    // NOT_AUTHORIZED for an SSO client is handled further, by re-logging in and
                    // retrying.
                    if ((errorResponse != null) && (errorResponse.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED) && (AccountUtil.isSSOClient(context))) {
                        // CHECK_IN_ERROR is posted only for an SSO client refused as not
                        // authorized; the SSO login then starts, and a successful result reruns
                        // the check-in through the observer.
                        de.greenrobot.event.EventBus.getDefault().post(new FeedEvent(checkIn, FeedEvent.EventType.CHECK_IN_ERROR));
                        attachObserver(context, checkIn, checkInText, checkInConnectText, checkInIcon ,view);
                        SSOLoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE);
                    }
                }
            });
        }
    }

    /**
     * Registers a one-shot observer with the activity's activityObservable. It unregisters itself
     * on the first result it receives, whatever the code or outcome, so a cancelled or unrelated
     * result also removes it.
     */
    private static void attachObserver(final Context context, final CheckIn checkIn, final TextView checkInText,
                                       final TextView checkInConnectText, final ImageView checkInIcon, final View view) {

        ActivityDelegate.Observer o = new ActivityDelegate.Observer() {

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only a successful login with the matching request code retries, reusing the
                // views and check-in captured here.
                if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST_CODE) {
                    performCheckInAction(context, checkIn, checkInText, checkInConnectText, checkInIcon ,view);
                }

                ((ObservableActivity) context).activityObservable.unregister(this);

                return super.onActivityResult(requestCode, resultCode, data);
            }
        };
        ((ObservableActivity) context).activityObservable.register(o);
    }
}
