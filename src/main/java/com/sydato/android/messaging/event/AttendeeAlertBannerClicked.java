/*
 * Carries no data; posting it signals through its class alone.
 */
package com.sydato.android.messaging.event;

public class AttendeeAlertBannerClicked extends Event {
}
