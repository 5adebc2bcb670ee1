package com.sydato.android.app.activity.guide.details.session;

/**
 * Where a limited session stands: places left, full, full with a wait list, or not known yet (no
 * capacity read).
 */
public class EventStatusViewModel {

    public final int spacesRemain;
    public final int maxCapacity;
    private final boolean isWaitlist;

    public EventStatusViewModel(int spacesRemain, int maxCapacity, boolean isWaitlist) {
        this.spacesRemain = spacesRemain;
        this.maxCapacity = maxCapacity;
        this.isWaitlist = isWaitlist;
    }

    public EventStatusViewModel(EventLimitedData data) {
        // The capacity, open places and wait-list flag are read from the session's limited data.
        this(data.getOpenSpaces(), data.getMaxCapacity(), data.getWaitList());
    }

    public boolean isInitialStatus() {
        // A negative capacity means none has been read yet, and then the three checks below are
        // false.
        return maxCapacity < 0;
    }

    public boolean isOpenRegistration() {
        return !isInitialStatus() && spacesRemain > 0;
    }

    public boolean isEventFull() {
        // Zero or fewer places counts as full. For example, -2 is full.
        return !isInitialStatus() && spacesRemain <= 0;
    }

    public boolean isOpenWaitlist() {
        // A wait list is open only once the session is full.
        return isEventFull() && isWaitlist;
    }
}
