/*
 * A marker event with no data; subscribers act on its type alone.
 */
package com.sydato.android.messaging.event;

public class AddConnectionsEvent extends Event {
}
