package com.sydato.android.messaging.event;

/**
 * Base of the EventBus events that carry nothing but their type.
 */
public abstract class Event {
}
