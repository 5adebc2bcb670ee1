/*
 * Handles the session's add/remove button. Removing takes the session out of My Schedule, syncs up
 * and broadcasts the change. Adding first asks about overlapping sessions, then opens a reminder
 * context menu when the session has not begun. onContextItemSelected carries the chosen minutes to
 * onUserFinishAdding. Alarm setting and the broadcast wait until alertValue is set.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Intent;
import android.view.MenuItem;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.app.fragment.ScheduleConflictDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.ui.view.ContextMenuMethods;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

/**
 * What the session's add button does: takes an added session out of My Schedule, or adds it, after
 * asking about overlapping sessions and then, through the context menu, for a reminder.
 */
public class Action {

    protected final ObservableActivity activity;
    private final SessionActionView view;
    /**
     * Fixed when the action is built, so run always follows the state the button showed at that
     * time.
     */
    private final boolean added;
    private final GuideEvent event;
    private final Guide guide;

    /**
     * The reminder chosen, in minutes before the start; -1 while none is chosen.
     */
    protected int alertValue = -1;

    public Action(SessionActionView view, boolean added) {
        this.view = view;
        this.added = added;
        this.activity = view.activity;
        SessionDetailsContext context = (SessionDetailsContext) view.getContext();
        this.event = context.session;
        // The downloaded guide supplies the product identifier and time zone that the steps below
        // rely on.
        this.guide = GuideSet.get().getDownloadedWithId(context.guide.getId().intValue());
    }

    public void run() {
        if (added) {
            // Removal is followed by an upload sync and a MY_SCHEDULE_ITEM broadcast, so listening
            // views refresh.
            ScheduleUtil.removeSchedule(activity, event, guide.getProductIdentifier());
            ScheduleUtil.syncUp(activity);
            new BroadcastMessageManager(activity).sendMessage("MY_SCHEDULE_ITEM");
            return;
        }
        // With no overlapping sessions in My Schedule, the conflict dialog is skipped.
        List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(activity, event, guide);
        if (conflicts.isEmpty()) {
            chooseReminder();
            return;
        }
        final ScheduleConflictDialogFragment dialog = new ScheduleConflictDialogFragment();
        dialog.setGuideEvents(conflicts);
        // Only a positive answer continues to the reminder; a negative one dismisses the dialog
        // and adds nothing.
        dialog.setListener(new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                chooseReminder();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_SCHEDULE_CONFLICT");
    }

    /**
     * A session that has begun is added without a reminder.
     */
    private void chooseReminder() {
        // A zero offset asks whether the start itself is still ahead in the guide's time zone.
        if (ScheduleUtil.isReminderInFuture(event, guide.getSummary().dateTimeZone, 0)) {
            // Registering just around openContextMenu shows the reminder menu this once, and keeps
            // a later long press on the view from opening it.
            activity.registerForContextMenu(view);
            activity.openContextMenu(view);
            activity.unregisterForContextMenu(view);
        } else {
            // A reminder of 0 minutes is recorded so onUserFinishAdding passes its -1 guard.
            alertValue = 0;
            onUserFinishAdding();
        }
    }

    public void onContextItemSelected(MenuItem item) {
        // Items outside the reminder group are ignored; the item id of a reminder is its minute
        // value.
        if (item.getGroupId() == ContextMenuMethods.REMINDER_GROUP) {
            alertValue = item.getItemId();
            onUserFinishAdding();
        }
    }

    protected void onUserFinishAdding() {
        // Still -1 means no reminder was chosen, so nothing is scheduled or broadcast.
        if (alertValue != -1) {
            // Dates are set in the guide's time zone before ScheduleUtil.setAlarm uses them.
            event.setDates(guide.getSummary().dateTimeZone);
            ScheduleUtil.setAlarm(alertValue, event, new GuideGuideProvider(guide), activity);
            new BroadcastMessageManager(activity).sendMessage("MY_SCHEDULE_ITEM");
        }
    }

    /**
     * Empty in this class; subclasses may override it to react to activity results.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
