package com.sydato.android.feed.model.card;

/**
 * The card that invites the user to check in to the guide's event.
 */
public class CheckIn extends FeedCard {
}
