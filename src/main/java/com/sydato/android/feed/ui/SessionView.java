/*
 * Binds a schedule list to a RecyclerView and turns row taps into adding or removing events from
 * the user's schedule. A tapped row leads to the details screen, is refused with a toast, asks for
 * confirmation before removal, removes directly, or goes through conflict checking and a reminder
 * menu before being saved. The pending schedule is held in a field between those steps. Each
 * change to the schedule calls a throttled request to refresh schedule connections and then
 * redraws the adapter. Dialogs need the context to be a FragmentActivity; otherwise the
 * ClassCastException is printed and no dialog appears.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ScheduleConflictDialogFragment;
import com.sydato.android.app.fragment.UnregisterDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.controller.Now;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.network.ScheduleConnectionsRequest;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class SessionView implements YesNoDialogFragment.YesNoListener, ScheduleRecyclerCursorAdapter.onAddToMyScheduleListener, ScheduleRecyclerCursorAdapter.onRowSelectionListener {

    /**
     * Menu ids for the reminder choices; getAlertValue turns each into minutes before the event,
     * with -1 for cancel.
     */
    private static final int CONTEXT_MENU_TEN = 0;
    private static final int CONTEXT_MENU_FIFTEEN = 1;
    private static final int CONTEXT_MENU_THIRTY = 2;
    private static final int CONTEXT_MENU_SIXTY = 3;
    private static final int CONTEXT_MENU_DAY = 4;
    private static final int CONTEXT_MENU_DAYS = 5;
    private static final int CONTEXT_MENU_WEEK = 6;
    private static final int CONTEXT_MENU_WEEKS = 7;
    private static final int CONTEXT_MENU_NONE = 8;
    private static final int CONTEXT_MENU_CANCEL = 9;

    /**
     * Schedule waiting for a reminder choice, set by addToSchedule and read later from dialog
     * callbacks; it is cleared only after a menu choice saves it.
     */
    private MyScheduleData myScheduleData;
    /**
     * Used for dialogs, toasts and starting activities, so it must be a FragmentActivity for the
     * conflict dialog to show.
     */
    private Context mContext;
    private ScheduleRecyclerCursorAdapter mAdapter;
    /**
     * Last toast made, kept so a new one is not stacked over one still on screen.
     */
    private Toast toast;
    /**
     * Unregister dialog created on first use and reused for later removals; this class is its
     * listener.
     */
    private UnregisterDialogFragment dialog;
    private View mLoadingView;
    private RecyclerView mRecyclerView;

    // Handle to refresh schedule connections from the server
    private SessionConnectionUpdater sessionConnectionsUpdater = new SessionConnectionUpdater() {
        // Compared against System.nanoTime differences, so 20000000000 ns is the 20 second
        // throttle window.
        private final long FREQUENCY = 20000000000L; // 20 seconds
        // Lets the next refresh bypass the throttle once; it is reset after a request is queued.
        private boolean forceUpdate = false;
        private long lastUpdate = 0;

        @Override
        public void refresh() {
            performUpdate();
        }

        public void needRefresh() {
            forceUpdate = true;
        }

        // Queues a request only when the window has passed or a refresh was forced, and only while
        // a context exists. The time is recorded only when a request is actually queued.
        private void performUpdate() {
            if ((!needToThrottle() || forceUpdate) && mContext != null) {
                new ScheduleConnectionsRequest(mContext, GlobalsUtil.GUIDE).queue();
                lastUpdate = System.nanoTime();
                forceUpdate = false;
            }
        }

        // True while less than or equal to 20 seconds have passed since the last queued request,
        // e.g. 15 s after the last one gives true and the call is skipped.
        private boolean needToThrottle() {
            return System.nanoTime() - lastUpdate <= FREQUENCY;
        }
    };

    /**
     * Without an adapter the spinner shows until setAdapter is called later; with one, the list is
     * bound right away.
     */
    public SessionView(Context context, RecyclerView recyclerView, View parentView, final ScheduleRecyclerCursorAdapter scheduleRecyclerAdapter, final LocalDate currDisplayedDate) {
        mContext = context;

        mLoadingView = parentView.findViewById(R.id.sessionViewLoading);

        mRecyclerView = recyclerView;

        if (scheduleRecyclerAdapter == null) {
            showLoading(true, null);
        } else {
            setAdapter(scheduleRecyclerAdapter, currDisplayedDate);
        }
    }

    /**
     * Only a now position above zero counts, so a now marker in the first row does not report the
     * time as shown.
     */
    public void showNowTime() {
        if (mAdapter != null && mAdapter.getNowPosition() > 0) {
            Now.onNowTimeShown();
        }
    }

    /**
     * Switches between the spinner and the list; the now time is checked only when the list
     * becomes visible.
     */
    public void showLoading(boolean show, LocalDate currDisplayedDate) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);

        if (!show && Now.isNowTimePending(currDisplayedDate)) {
            showNowTime();
        }
    }

    /**
     * Triggers a connection refresh, attaches the adapter, then reveals the list before
     * registering this object for row taps and schedule toggles.
     */
    public void setAdapter(ScheduleRecyclerCursorAdapter adapter, final LocalDate currDisplayedDate) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mRecyclerView.getContext());
        sessionConnectionsUpdater.refresh();
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);

        mAdapter = adapter;
        showLoading(false, currDisplayedDate);

        mAdapter.setOnAddToMyScheduleListener(this);
        mAdapter.setOnRowSelectionListener(this);
    }

    /**
     * Stores the schedule first because both the direct path and the conflict dialog's positive
     * callback read it from the field.
     */
    public void addToSchedule(final MyScheduleData myScheduleData) {
        this.myScheduleData = myScheduleData;
        List<GuideEvent> events = ScheduleUtil.getMyScheduleConflict(
                mContext, myScheduleData, GlobalsUtil.GUIDE);

        // Any conflict with an existing event shows the conflict dialog; the reminder step runs
        // only if the user confirms there.
        if (events.size() > 0) {
            showConflictDialog(events, myScheduleData);
        } else {
            showAlertMenuOrSetAlarm();
        }
    }

    /**
     * Removes through the application context, refreshes connections, then redraws rows so their
     * checked state matches storage.
     */
    public void removeSchedule(Context context, MyScheduleData myScheduleData) {
        MySchedulesModifier.removeSchedules(myScheduleData, context.getApplicationContext(), GlobalsUtil.GUIDE.getProductIdentifier());
        sessionConnectionsUpdater.refresh();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(Context context, int position) {
        Intent intent = EventDetailsActivity.getIntent(context, (int)GlobalsUtil.GUIDE_ID, mAdapter.getItemId(position));
        mContext.startActivity(intent);
    }

    /**
     * A row that may not be toggled only shows its toast. Otherwise a checked, limited row asks
     * for confirmation, a checked row is removed at once, and an unchecked row starts the add
     * flow.
     */
    @Override
    public void onAddToMySchedule(Context context, int position) {
        if (!mAdapter.isCheckItemAllowed(position)) {
            showToastHelper(context, position);
        } else {
            boolean isCheckItemChecked = ScheduleUtil.isAddedToMySchedule(context, mAdapter.getItemId(position));
            boolean isCheckItemLimited = mAdapter.getIsItemLimited(position);

            if (isCheckItemChecked && isCheckItemLimited) {
                showConfirmation(mAdapter.getMyScheduleDataFrom(position), context);
            } else if (isCheckItemChecked) {
                removeSchedule(context, mAdapter.getMyScheduleDataFrom(position));
            } else {
                addToSchedule(mAdapter.getMyScheduleDataFrom(position));
            }
        }
    }

    /**
     * Removes only when the dialog still has both a schedule and an attached activity; it is
     * dismissed in either case.
     */
    @Override
    public void onPositive() {
        if (dialog == null) {
            return;
        }
        if (dialog.getScheduleToRemove() != null && dialog.getActivity() != null) {
            removeSchedule(dialog.getActivity(), dialog.getScheduleToRemove());
        }
        dialog.dismiss();
    }

    @Override
    public void onNegative() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handle displaying toast messages to the users
     * @param context The context under which to print a toast
     * @param position The item position under which to check
     */
    private void showToastHelper(final Context context, final int position) {
        // A new toast is made only when there is no toast or the last one is no longer visible.
        boolean hideToast = true;
        if (toast != null && toast.getView().isShown()) {
            hideToast = false;
        }

        if (hideToast) {
            // Get the message to the user
            String message = mAdapter.getItemClickToastMessage(position);

            // The toast is stored even when the message is empty, but only a non-empty message is
            // shown.
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

            if (!TextUtils.isEmpty(message)) {
                toast.show();
            }
        }
    }

    /**
     * Reuses one dialog instance, replacing its schedule each time; the context must be a
     * FragmentActivity for show to work.
     */
    private void showConfirmation(final MyScheduleData myScheduleData, final Context context) {
        if (dialog == null) {
            dialog = UnregisterDialogFragment.create();
            dialog.setRetainInstance(true);
            dialog.setListener(this);
        }

        dialog.setScheduleToRemove(myScheduleData);
        try {
            FragmentActivity activity = (FragmentActivity) context;
            dialog.show(activity.getSupportFragmentManager(), "UNREGISTER_DIALOG");
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules whose events are all past are saved with alert value 0 and no menu. Otherwise a
     * menu of reminder labels is shown and the chosen label decides the alert.
     */
    private void showAlertMenuOrSetAlarm() {
        if (ScheduleUtil.isAllEventsInPast(myScheduleData)) {
            MySchedulesModifier.addMySchedules(myScheduleData, mContext, new GuideGuideProvider(GlobalsUtil.GUIDE), 0);
            sessionConnectionsUpdater.refresh();
            mAdapter.notifyDataSetChanged();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.EVENT_MAKE_REMINDER_TITLE));

            // LinkedHashMap keeps insertion order, so the menu lists None first, the time options
            // next and Cancel last.
            final LinkedHashMap<String, HashMap<String, Integer>> myMenuItems = getAlertDisplayItems();

            String [] myMenuItemsList = myMenuItems.keySet().toArray(new String[myMenuItems.keySet().size()]);

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    mContext,
                    R.layout.reminder_dialog_item);

            arrayAdapter.addAll(myMenuItemsList);

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strOption = arrayAdapter.getItem(which);
                    HashMap<String, Integer> alertItem = myMenuItems.get(strOption);

                    // Each label maps to a one-entry map keyed by the same label, which yields the
                    // menu id, e.g. the two-week label gives CONTEXT_MENU_WEEKS and so 20160
                    // minutes.
                    int alertValue = getAlertValue(alertItem.get(strOption));

                    // Cancel yields -1 and saves nothing, leaving the pending schedule in place;
                    // None yields 0 and is saved.
                    if (alertValue != -1) {
                        MySchedulesModifier.addMySchedules(myScheduleData, mContext, new GuideGuideProvider(GlobalsUtil.GUIDE), alertValue);
                        sessionConnectionsUpdater.refresh();
                        // Clears the pending schedule only after it has been stored.
                        myScheduleData = null;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            // Sizes the dialog to 90% of screen width and the full screen height, e.g. 1080 px
            // wide gives 972.
            int width = (int) (builder.getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            int height = builder.getContext().getResources().getDisplayMetrics().heightPixels;
            dialog.getWindow().setLayout(width, height);
            dialog.show();
        }
    }

    /**
     * Builds the label-to-id map for the reminder menu, with the options chosen by how far ahead
     * the first selected event starts.
     */
    private LinkedHashMap<String, HashMap<String, Integer>> getAlertDisplayItems() {
        Resources resources = mContext.getResources();

        // The None entry goes in first so it heads the menu.
        HashMap<String, Integer> noAlertItem = new HashMap<>();
        noAlertItem.put(mContext.getString(R.string.NONE), CONTEXT_MENU_NONE);
        LinkedHashMap<String, HashMap<String, Integer>> alertOptionsList = new LinkedHashMap<>();
        alertOptionsList.put(mContext.getString(R.string.NONE), noAlertItem);

        Calendar now = Calendar.getInstance();
        // The start of the first chosen event minus now, in milliseconds, divided by 1000. For
        // example, an event two hours ahead gives 7200.
        long seconds = (myScheduleData.getStartDate(myScheduleData.getPositions().get(0)).getTime() - now.getTime().getTime()) / 1000;

        // A value above 1209600, two weeks (which also clears 86400 and 604800), offers 1 hour,
        // 1 day, 1 week and 2 weeks. Any other value offers 10, 15 and 30 minutes and 1 hour.
        if (seconds > 60 * 60 * 24 && seconds > 60 * 60 * 24 * 7 && seconds > 1209600) {
            if (seconds > 60 * 60 * 24 * 7 && seconds > 1209600) {
                if (seconds <= 1209600) {
                    HashMap<String, Integer> hm = new HashMap<>();
                    hm.put(resources.getQuantityString(R.plurals.TIME_WEEKS, 1, 1), CONTEXT_MENU_WEEK);
                    alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_WEEKS, 1, 1), hm);
                } else {
                    HashMap<String, Integer> hm;
                    hm = new HashMap<>();
                    hm.put(resources.getQuantityString(R.plurals.TIME_HOURS, 1, 1), CONTEXT_MENU_SIXTY);
                    alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_HOURS, 1, 1), hm);

                    hm = new HashMap<>();
                    hm.put(resources.getQuantityString(R.plurals.TIME_DAYS, 1, 1), CONTEXT_MENU_DAY);
                    alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_DAYS, 1, 1), hm);

                    hm = new HashMap<>();
                    hm.put(resources.getQuantityString(R.plurals.TIME_WEEKS, 1, 1), CONTEXT_MENU_WEEK);
                    alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_WEEKS, 1, 1), hm);

                    hm = new HashMap<>();
                    hm.put(resources.getQuantityString(R.plurals.TIME_WEEKS, 2, 2), CONTEXT_MENU_WEEKS);
                    alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_WEEKS, 2, 2), hm);
                }
            } else {
                HashMap<String, Integer> hm = new HashMap<>();
                hm.put(resources.getQuantityString(R.plurals.TIME_DAYS, 1, 1), CONTEXT_MENU_DAY);
                alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_DAYS, 1, 1), hm);
            }
        } else {
            HashMap<String, Integer> hm;

            hm = new HashMap<>();
            hm.put(resources.getQuantityString(R.plurals.TIME_MINUTES, 10, 10), CONTEXT_MENU_TEN);
            alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_MINUTES, 10, 10), hm);

            hm = new HashMap<>();
            hm.put(resources.getQuantityString(R.plurals.TIME_MINUTES, 15, 15), CONTEXT_MENU_FIFTEEN);
            alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_MINUTES, 15, 15), hm);

            hm = new HashMap<>();
            hm.put(resources.getQuantityString(R.plurals.TIME_MINUTES, 30, 30), CONTEXT_MENU_THIRTY);
            alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_MINUTES, 30, 30), hm);

            hm = new HashMap<>();
            hm.put(resources.getQuantityString(R.plurals.TIME_HOURS, 1, 1), CONTEXT_MENU_SIXTY);
            alertOptionsList.put(resources.getQuantityString(R.plurals.TIME_HOURS, 1, 1), hm);
        }

        // Cancel is always added last, after whichever time options were chosen.
        HashMap<String, Integer> hm = new HashMap<>();
        hm.put(mContext.getString(R.string.CANCEL), CONTEXT_MENU_CANCEL);
        alertOptionsList.put(mContext.getString(R.string.CANCEL), hm);

        return alertOptionsList;
    }

    /**
     * Shows a dialog to the user indicating that some of the events they are
     * trying to add to their schedule conflict with events already there
     * @param events List of events that conflict
     * @param myScheduleData The schedule that the user is trying to add
     */
    private void showConflictDialog(List<GuideEvent> events, MyScheduleData myScheduleData) {
        // More than one position means several events are being added, which the dialog is told
        // about.
        final boolean addingMultipleEvents = myScheduleData.getPositions().size() > 1;

        final ScheduleConflictDialogFragment dialogFragment = new ScheduleConflictDialogFragment();

        // Confirming runs the reminder step with the schedule already stored by addToSchedule;
        // declining just closes the dialog and leaves that schedule stored.
        dialogFragment.setListener(new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                showAlertMenuOrSetAlarm();
                dialogFragment.dismiss();
            }

            @Override
            public void onNegative() {
                dialogFragment.dismiss();
            }
        });

        dialogFragment.setAddingMultipleEvents(addingMultipleEvents);
        dialogFragment.setGuideEvents(events);
        // Retained so the fragment instance survives configuration changes.
        dialogFragment.setRetainInstance(true);

        try {
            FragmentActivity activity = (FragmentActivity) mContext;
            dialogFragment.show(activity.getSupportFragmentManager(), "FRAGMENT_SCHEDULE_CONFLICT");
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns minutes before the event, e.g. CONTEXT_MENU_DAY gives 60 * 24 = 1440. None and any
     * unknown id give 0, and Cancel gives -1.
     */
    private static int getAlertValue(int menuId) {
        switch (menuId) {
        case CONTEXT_MENU_TEN:
            return 10;
        case CONTEXT_MENU_FIFTEEN:
            return 15;
        case CONTEXT_MENU_THIRTY:
            return 30;
        case CONTEXT_MENU_SIXTY:
            return 60;
        case CONTEXT_MENU_DAY:
            return 60 * 24;
        case CONTEXT_MENU_DAYS:
            return 60 * 24 * 2;
        case CONTEXT_MENU_WEEK:
            return 60 * 24 * 7;
        case CONTEXT_MENU_WEEKS:
            return 60 * 24 * 7 * 2;
        case CONTEXT_MENU_CANCEL:
            return -1;
        case CONTEXT_MENU_NONE:
        default:
            return 0;
        }
    }

    /**
     * Lets the throttled updater above be triggered normally or marked to skip the throttle on its
     * next refresh.
     */
    private interface SessionConnectionUpdater {
        void refresh();

        void needRefresh();
    }
}
