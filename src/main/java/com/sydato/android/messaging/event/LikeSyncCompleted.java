/*
 * Field-less event; its type is all a subscriber receives.
 */
package com.sydato.android.messaging.event;

public class LikeSyncCompleted extends Event {
}
