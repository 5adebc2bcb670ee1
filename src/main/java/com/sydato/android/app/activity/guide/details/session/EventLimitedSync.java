/*
 * Gson-mapped server snapshot of a limited session: capacity, registered count and whether a wait
 * list exists.
 */
package com.sydato.android.app.activity.guide.details.session;

import com.google.gson.annotations.SerializedName;

/**
 * A limited session's capacity and registrations, as the server has them now.
 */
public class EventLimitedSync {

    /**
     * The fields are boxed types, so any key missing from the response is left null rather than 0
     * or false.
     */
    @SerializedName("max_capacity")
    private Integer maxCapacity;

    @SerializedName("registered_users")
    private Integer registeredUsers;

    @SerializedName("waitlist")
    private Boolean waitlist;

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public Integer getRegisteredUsers() {
        return registeredUsers;
    }

    public Boolean isWaitlist() {
        return waitlist;
    }
}
