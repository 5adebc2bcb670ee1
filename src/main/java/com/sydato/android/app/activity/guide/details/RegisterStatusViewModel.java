package com.sydato.android.app.activity.guide.details;

import com.sydato.android.app.activity.guide.details.session.EventRegistration;

/**
 * The user's registration for a limited session, as EventRegistration keeps it.
 */
public class RegisterStatusViewModel {

    private final int status;

    /**
     * The status is one of EventRegistration's codes. NONE or any other value makes every check
     * below false.
     */
    public RegisterStatusViewModel(int status) {
        this.status = status;
    }

    public boolean isRegistering() {
        return status == EventRegistration.REGISTERING;
    }

    public boolean isUnregistering() {
        return status == EventRegistration.UNREGISTERING;
    }

    public boolean isRegistered() {
        return status == EventRegistration.REGISTERED;
    }

    public boolean isWaitlisted() {
        return status == EventRegistration.WAITLISTED;
    }

    /**
     * The last try to register found the session full.
     */
    public boolean isEventFull() {
        return status == EventRegistration.FULL;
    }
}
