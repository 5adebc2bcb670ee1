/*
 * A data-free marker; subscribers match on this class alone.
 */
package com.sydato.android.messaging.event;

public class LikeUpdatedEvent extends Event {
}
