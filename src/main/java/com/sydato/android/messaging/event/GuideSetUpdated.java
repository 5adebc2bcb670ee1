package com.sydato.android.messaging.event;

/**
 * The set of downloaded guides changed.
 */
public class GuideSetUpdated extends Event {
}
