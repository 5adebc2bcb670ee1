/*
 * A custom view that draws the session's add or register button and runs the matching action when
 * tapped. On attach it reads the SessionDetailsContext from its context and subscribes to menu
 * callbacks, activity results, session-state changes and "MY_SCHEDULE_ITEM" broadcasts, and it
 * removes those subscriptions on detach. Each of these triggers refresh, which builds a limited,
 * login-required or default view model from the session and passes it to show, or hides the view
 * when adding isn't allowed. A click creates the matching Action and keeps it so that later
 * activity results and context-menu choices reach it. Broadcasts about limited sessions also fetch
 * fresh capacity in a task.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.thread.Task;
import com.sydato.android.thread.Tasks;
import com.sydato.android.ui.view.ContextMenuMethods;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

public class SessionActionView extends SessionActionViewBase implements View.OnClickListener,
    MessageListener, SmartObserver<String> {

    private SessionDetailsContext context;
    /**
     * The action created by the most recent click; it is null until the first click, and both
     * delegates skip forwarding while it is null.
     */
    private Action action;

    private final MenuDelegate menuDelegate = new MenuDelegate() {

        @Override
        public void onCreateOptionsMenu(Menu menu) {
            // noop
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
            ContextMenuMethods.addContextMenuItems(activity, menu, context.session);
        }

        @Override
        public void onContextItemSelected(MenuItem item) {
            if (SessionActionView.this.action != null) {
                SessionActionView.this.action.onContextItemSelected(item);
            }

            // Refreshes whether or not an action exists, so the button reflects any change the
            // menu item made.
            SessionActionView.this.refresh();
        }

    };

    private final ActivityDelegate activityDelegate = new ActivityDelegate.Observer(){

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (SessionActionView.this.action != null) {
                // Every result is forwarded regardless of request code, and each Action checks for
                // its own code.
                SessionActionView.this.action.handleActivityResult(requestCode, resultCode, data);
            }

            return super.onActivityResult(requestCode, resultCode, data);
        }

    };

    private final BroadcastMessageManager messageManager;

    public SessionActionView(Context context_, AttributeSet attributeSet) {
        super(context_, attributeSet);

        setOnClickListener(this);
        // Created here, but the listener is only registered while the view is attached.
        messageManager = new BroadcastMessageManager(context_);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Inside the layout editor there is no SessionDetailsContext, so nothing is registered or
        // rendered.
        if (isInEditMode()) {
            context = null;
            return;
        } else {
            // The hosting context must be a SessionDetailsContext, or this cast throws
            // ClassCastException.
            context = (SessionDetailsContext) getContext();
        }

        activity.menuObservable.register(menuDelegate);
        activity.activityObservable.register(activityDelegate);
        SessionState.getInstance(getContext()).addObserver(this);
        messageManager.registerListener("MY_SCHEDULE_ITEM", this);
        // The first render happens after every subscription is in place, so no later update is
        // missed.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        activity.menuObservable.unregister(menuDelegate);
        activity.activityObservable.unregister(activityDelegate);
        SessionState.getInstance(getContext()).deleteObserver(this);
        messageManager.unregisterListener("MY_SCHEDULE_ITEM", this);
    }

    public void refresh() {
        EventLimitedData eventLimitedData = new EventLimitedData(context.session);
        // GONE rather than INVISIBLE, so a session that can't be added takes no space in the
        // layout.
        if (context.session.getAllowAdd()) {
            setVisibility(View.VISIBLE);
            show(getViewModel(), eventLimitedData, this);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // A new action is created on each click, so its added and logged-in flags reflect the
        // state at that moment; it is kept for the delegates above.
        action = getAction();
        action.run();
    }

    @Override
    public void update(String sessionId) {
        refresh();
    }

    @Override
    public void onMessage() {
        refresh();

        // Only limited sessions fetch capacity. refresh above first draws from cached data, and
        // the task redraws again when it finishes.
        EventLimitedData eventLimitedData = new EventLimitedData(context.session);
        if (eventLimitedData.getIsLimited()) {
            Tasks.executeTask(this, new SyncEventStatus(context));
        }
    }

    /**
     * Fetches the event's live status, copies the capacity, registered count and waitlist flag
     * into the session object, and saves that object in one transaction before action redraws the
     * view. A null result leaves the session unchanged, but the view is still refreshed.
     */
    private static class SyncEventStatus implements Task<SessionActionView, Void> {

        private final AccountApi api;
        private final GuideEvent event;
        private final long guideId;

        /**
         * The API, session and guide id are captured in the constructor, so task reads only these
         * fields and not the context.
         */
        private SyncEventStatus(SessionDetailsContext context) {
            this.api = ApiUtil.newApi(context);
            this.event = context.session;
            this.guideId = context.guide.getId();
        }

        @Override
        public Void task() {
            EventLimitedSync result = api.getEventStatus(String.valueOf(event.getId()));

            if (result != null) {
                // This changes the same GuideEvent object that context.session refers to, so the
                // refresh in action sees the new values.
                event.setMaxCapacity(result.getMaxCapacity());
                event.setRegisteredAttendees(result.getRegisteredUsers());
                event.setWaitlist(result.isWaitlist());

                Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao().updateInTx(event);
            }

            return null;
        }

        @Override
        public void action(SessionActionView view, Void aVoid) {
            view.refresh();
        }
    }

    private Action getAction() {
        EventLimitedData eventLimitedData = new EventLimitedData(context.session);
        boolean isAdded = ScheduleUtil.isAddedToMySchedule(context, context.getId());
        boolean loggedIn = GlobalsUtil.CURRENT_USER != null;

        // The limited check comes before the require-login check, so a session marked both gets
        // LimitedAction; getViewModel uses the same order, which keeps the action matched to what
        // the button shows.
        return eventLimitedData.getIsLimited() ?
                new LimitedAction(this, isAdded, loggedIn) :
                eventLimitedData.getIsRequireLogin() ?
                        new RequireLoginAction(this, isAdded, loggedIn) :
                        new Action(this, isAdded);

    }

    private ViewModel getViewModel() {
        EventLimitedData eventLimitedData = new EventLimitedData(context.session);
        boolean isAdded = ScheduleUtil.isAddedToMySchedule(context, context.getId());
        boolean loggedIn = GlobalsUtil.CURRENT_USER != null;

        // Open spaces, capacity and waitlist come from separate EventLimitedData instances built
        // from the same session, and the user's registration status comes from EventRegistration.
        return eventLimitedData.getIsLimited() ?
                new LimitedViewModel(context,
                        new EventLimitedData(context.session).getOpenSpaces(),
                        new EventLimitedData(context.session).getMaxCapacity(),
                        new EventLimitedData(context.session).getWaitList(),
                        loggedIn,
                        isAdded,
                        new EventRegistration().getRegistrationStatus(context, context.getId()))
                : eventLimitedData.getIsRequireLogin() ?
                new RequireLoginViewModel(context, isAdded, loggedIn, eventLimitedData.getWaitList())
                : new DefaultViewModel(isAdded, context);

    }

}
