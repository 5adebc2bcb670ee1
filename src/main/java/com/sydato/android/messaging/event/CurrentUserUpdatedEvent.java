/*
 * Has no fields: subscribers learn only that this type was posted.
 */
package com.sydato.android.messaging.event;

public class CurrentUserUpdatedEvent extends Event {
}
