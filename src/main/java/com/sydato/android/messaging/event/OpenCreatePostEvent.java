/*
 * Carries nothing; posting it is the whole signal.
 */
package com.sydato.android.messaging.event;

public class OpenCreatePostEvent extends Event {
}
