package com.sydato.android.controller;

import org.joda.time.LocalDate;

/**
 * Where "now" is in a guide's days, and whether a schedule day still has to show it: opening the
 * schedule on a day asks for it, and it is asked for until a list has shown it.
 */
public class Now {

    /** Now is before the guide's first day. */
    public static class BeforeEventException extends RuntimeException {
    }

    /** Now is after the guide's last day. */
    public static class AfterEventException extends RuntimeException {
    }

    private static LocalDate pendingDate;

    public static synchronized void showNowTime(LocalDate date) {
        pendingDate = date;
    }

    public static synchronized boolean isNowTimePending(LocalDate date) {
        return pendingDate != null && pendingDate.equals(date);
    }

    public static synchronized void onNowTimeShown() {
        pendingDate = null;
    }
}
