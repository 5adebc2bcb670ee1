/*
 * Marker event without fields, told apart from others only by type.
 */
package com.sydato.android.messaging.event;

public class AttendeeSearchFinished extends Event {
}
