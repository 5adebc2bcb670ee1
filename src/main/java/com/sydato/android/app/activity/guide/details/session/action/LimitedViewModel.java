/*
 * Decides the action button's appearance for limited-capacity sessions by combining three states:
 * whether registration opens in the future, the capacity and waitlist state in
 * EventStatusViewModel, and this user's registration state in RegisterStatusViewModel, plus the
 * login flag. A future opening time takes priority for the status text and disables the button. A
 * pending register or unregister call blanks the status, shows the progress indicator, removes
 * icons and disables the button. Otherwise the texts and icons choose among open registration,
 * open waitlist and full. The registration state object is handed out through
 * getRegistrationViewModel.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.android.util.ScheduleUtil;

public class LimitedViewModel extends DefaultViewModel {

    private final RegisterStatusViewModel registerStatus;
    private final EventStatusViewModel eventStatus;
    /**
     * A separate field from the private one of the same name in DefaultViewModel, built from the
     * same session; every override here reads this copy.
     */
    private EventLimitedData limitedInfo;
    private final boolean loggedIn;

    public LimitedViewModel(SessionDetailsContext context, int spacesRemain, int maxCapacity,
                            boolean isWaitlist, boolean loggedIn, boolean added, int registrationStatus) {
        super(added, context);

        this.limitedInfo = new EventLimitedData(context.session);
        this.eventStatus = new EventStatusViewModel(spacesRemain, maxCapacity, isWaitlist);
        this.loggedIn = loggedIn;
        this.registerStatus = new RegisterStatusViewModel(registrationStatus);
    }

    @Override
    public String getStatusString() {
        // Checks run in order: future opening, pending call, open registration, open waitlist,
        // full, and otherwise CHECKING_AVAILABILITY. For example, with open registration and
        // maxCapacity 20, spacesRemain 1 gives the single-space string formatted with 20, while
        // spacesRemain 5 gives the general string formatted with 5 and 20.
        return limitedInfo != null && limitedInfo.isEventInFuture() ?
                context.getString(R.string.FUTURE_REGISTRATION_TEXT) :
                registerStatus.isRegistering() || registerStatus.isUnregistering() ?
                        "" :
                        eventStatus.isOpenRegistration() ?
                                eventStatus.spacesRemain == 1 ?
                                        context.getString(R.string.ATTENDANCE_COUNTING_SPACES_REMAIN_ONE, eventStatus.maxCapacity) :
                                        context.getString(R.string.ATTENDANCE_COUNTING_SPACES_REMAIN, eventStatus.spacesRemain, eventStatus.maxCapacity) :
                                eventStatus.isOpenWaitlist() ?
                                        registerStatus.isWaitlisted() ?
                                                context.getString(R.string.SESSION_FULL_WAITLIST) :
                                                context.getString(R.string.SESSION_FULL) :
                                        eventStatus.isEventFull() ?
                                                context.getString(R.string.WAITLIST_UNAVAILABLE) :
                                                context.getString(R.string.CHECKING_AVAILABILITY);
    }

    @Override
    public int getStatusIcon() {
        // The return below yields 0 whenever either call is pending, so in the branches that use
        // isAdded it always equals added.
        boolean isAdded = !registerStatus.isRegistering() && (registerStatus.isUnregistering() || added);

        // Open waitlist and full share the full icon, and each has a highlighted variant when the
        // session is added; a future opening gives 0.
        return registerStatus.isRegistering() || registerStatus.isUnregistering() ? 0 :
                eventStatus.isOpenRegistration() && (limitedInfo == null || !limitedInfo.isEventInFuture()) ?
                        isAdded ?
                                R.drawable.ic_fb_spaces_available_highlighted :
                                R.drawable.ic_fb_spaces_available :
                        (eventStatus.isOpenWaitlist() || eventStatus.isEventFull()) && (limitedInfo == null || !limitedInfo.isEventInFuture()) ?
                                isAdded ?
                                        R.drawable.ic_fb_space_full_highlight :
                                        R.drawable.ic_fb_space_full :
                                0;
    }

    @Override
    public boolean isEnabled() {
        // Every clause must hold: registration is not in the future, the event is not full unless
        // the waitlist is open or the user is registered, neither status reports full unless the
        // waitlist is open or the user is registered or waitlisted, the status is past its initial
        // state, and no call is pending. For example, a full event with no waitlist stays enabled
        // for a registered user, who can then unregister.
        return (limitedInfo == null || !limitedInfo.isEventInFuture())
                && (!eventStatus.isEventFull() || eventStatus.isOpenWaitlist() || registerStatus.isRegistered())
                && (!eventStatus.isEventFull() && !registerStatus.isEventFull() || eventStatus.isOpenWaitlist() || registerStatus.isRegistered() || registerStatus.isWaitlisted())
                && !eventStatus.isInitialStatus()
                && !registerStatus.isRegistering() && !registerStatus.isUnregistering();
    }

    @Override
    protected String getMainAddText() {
        // Sign-in prompts are checked first, so a signed-out user sees SIGN_IN_TO_REGISTER for
        // open registration even if the opening time is in the future. A future opening shows the
        // localized registration time, or an empty string when that time is unknown.
        return !loggedIn && eventStatus.isOpenWaitlist() && !eventStatus.isOpenRegistration() ?
                context.getString(R.string.SIGN_IN_TO_JOIN_WAITLIST) :
                !loggedIn && eventStatus.isOpenRegistration() ?
                        context.getString(R.string.SIGN_IN_TO_REGISTER) :
                        registerStatus.isRegistering() ?
                                context.getString(R.string.REGISTERING_IN_PROGRESS) :
                                registerStatus.isUnregistering() ?
                                        context.getString(R.string.UNREGISTERING) :
                                        eventStatus.isOpenWaitlist() && !eventStatus.isOpenRegistration() ?
                                                context.getString(R.string.JOIN_WAITLIST) :
                                                eventStatus.isEventFull() ?
                                                        context.getString(R.string.SESSION_FULL) :
                                                        limitedInfo != null && limitedInfo.isEventInFuture() ?
                                                                limitedInfo.getEventRegistrationTime() != null ?
                                                                        ScheduleUtil.getScheduleLocalizedDateTime(context, limitedInfo.getEventRegistrationTime().toDate()) : "" :
                                                                context.getString(R.string.REGISTER_FOR_SESSION);
    }

    @Override
    protected String getMainRemoveText() {
        // When the user is neither registered nor waitlisted, the label falls back to UNREGISTER.
        return registerStatus.isRegistering() ?
                context.getString(R.string.REGISTERING_IN_PROGRESS) :
                registerStatus.isUnregistering() ?
                        context.getString(R.string.UNREGISTERING) :
                        registerStatus.isRegistered() ?
                                context.getString(R.string.UNREGISTER) :
                                registerStatus.isWaitlisted() ?
                                        context.getString(R.string.EXIT_WAITLIST) :
                                        context.getString(R.string.UNREGISTER);
    }

    @Override
    protected int getMainAddIcon() {
        // The add icon appears only when signed in, no call is pending, the event is not full and
        // registration is not in the future.
        return loggedIn && !registerStatus.isRegistering() && !registerStatus.isUnregistering() && !eventStatus.isEventFull() && (limitedInfo == null || !limitedInfo.isEventInFuture()) ?
                R.drawable.button_icon_add : 0;

    }

    @Override
    protected int getMainRemoveIcon() {
        return loggedIn && !registerStatus.isRegistering() && !registerStatus.isUnregistering() ?
                R.drawable.attending_check : 0;
    }

    @Override
    public boolean shouldShowProgressIndicator() {
        return registerStatus.isRegistering() || registerStatus.isUnregistering();
    }

    @Override
    public boolean shouldShowStatusProgressIndicator() {
        // When signed in, idle and not in the future, getStatusIcon is 0 only when none of open
        // registration, open waitlist or full applies, so the spinner stands in for a capacity
        // state that is not yet known.
        return loggedIn && getStatusIcon() == 0 && (limitedInfo == null || !limitedInfo.isEventInFuture()) && !registerStatus.isRegistering() && !registerStatus.isUnregistering();
    }

    @Override
    public boolean shouldShowBackgroundSelected() {
        // The selected background marks a future opening, or a full event with no waitlist that
        // the user is not registered for.
        return limitedInfo != null && limitedInfo.isEventInFuture()
                || (eventStatus.isEventFull() && !eventStatus.isOpenWaitlist() && !registerStatus.isRegistered());
    }

    @Override
    public RegisterStatusViewModel getRegistrationViewModel() {
        return registerStatus;
    }
}
