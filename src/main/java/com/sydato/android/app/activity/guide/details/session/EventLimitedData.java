package com.sydato.android.app.activity.guide.details.session;

import org.joda.time.LocalDateTime;

/**
 *
 * Contains details about an event registration including the capacity, registered attendees, and how many spaces are open.
 *
 */
public class EventLimitedData {

    /**
     * Nullable fields mirror the event; the getters map null to defaults.
     */
    private Integer capacity;
    private Boolean requireLogin;
    private Boolean waitlist;
    private Integer registeredAttendees;
    private LocalDateTime localRegistrationStartTime;

    public EventLimitedData(LimitedEvent event){
        capacity = event.getMaxCapacity();
        requireLogin = event.getRequireLogin();
        waitlist = event.getWaitlist();
        registeredAttendees = event.getRegisteredAttendees();
        localRegistrationStartTime = event.getLocalRegistrationStartTime();
    }

    /*
     *     Return true if the event limits attendance.
     */
    public boolean getIsLimited() {
        // A null or negative capacity means attendance is unlimited, so 0 still counts as limited.
        if (capacity == null || capacity < 0) {
            return false;
        }
        return true;
    }

    /*
     *     Return true if the event requires login.
     */
    public boolean getIsRequireLogin() {
        if (requireLogin == null || !requireLogin) {
            return false;
        }
        return true;
    }

    /*
     *     Return true if the event has a waitlist.
     */
    public boolean getWaitList() {
        if (waitlist == null) {
            return false;
        } else {
            return waitlist;
        }
    }

    /*
     *     Return the number of attendees currently attending.
     */
    public int getRegisteredAttendees() {
        // -1 and null both count as zero attendees.
        if (registeredAttendees == null || registeredAttendees == -1) {
            return 0;
        }
        return registeredAttendees;
    }

    /*
     *     Return the max number of attendees an event allows.
     */
    public int getMaxCapacity(){
        // -1 stands for no capacity, matching getIsLimited.
        if(capacity == null){
            return -1;
        }
        return capacity;
    }

    /*
     *     Return the open spaces for an event.
     */
    public int getOpenSpaces(){
        Integer numRegistered = getRegisteredAttendees();
        // Only meaningful when the event is limited; otherwise -1 minus the attendees gives a
        // negative value, e.g. -1 - 3 = -4.
        return getMaxCapacity() - numRegistered;
    }

    /*
     *     Returns true if the event can be registered.
     */
    public boolean getCanRegister(){
        // With no start time registration is always open; at the exact start instant both this and
        // isEventInFuture return false.
        if( localRegistrationStartTime == null || LocalDateTime.now().isAfter(localRegistrationStartTime)){
            return true;
        }
        return false;
    }

    /*
     * Returns true if the registration start time is in the future.
     */
    public boolean isEventInFuture(){
        if( localRegistrationStartTime != null && LocalDateTime.now().isBefore(localRegistrationStartTime)){
            return true;
        }
        return false;
    }

    /*
     *     Returns the Event Registration Time.
     */
    public LocalDateTime getEventRegistrationTime(){
        return localRegistrationStartTime;
    }
}
