/*
 * An empty Event subclass; its class is the whole message.
 */
package com.sydato.android.messaging.event;

public class AttendeeSearchStarted extends Event {
}
