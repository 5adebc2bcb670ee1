/*
 * Immutable-typed message that carries a feed card and the kind of change that happened to it. The
 * event type is always set by each constructor, while the card, the temporary post id and the
 * previous card are optional and stay null unless passed in. Only the temporary post id can change
 * after construction, through its setter.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.feed.model.card.FeedCard;

public class FeedEvent {
    public enum EventType {
        CREATED,
        DELETED,
        LIKED,
        COMMENTED,
        JOIN_THE_FUN,
        CHECKED_IN,
        CHECK_IN_ERROR,
        SESSION_UPDATED,
        UPDATED_POST,
        COPY
    }

    FeedCard mFeedItem;
    EventType mEventType;
    /**
     * Stays null unless given to the four-argument constructor or set later through setTempPostId.
     */
    Integer mTempPostId;
    /**
     * Earlier state of the card, set only by the four-argument constructor; null with the other
     * constructors.
     */
    FeedCard mOldFeedItem;

    public FeedEvent(FeedCard feedItem, EventType eventType) {
        mFeedItem = feedItem;
        mEventType = eventType;
    }

    public FeedEvent(FeedCard feedItem, EventType eventType, Integer tempPostId, FeedCard oldFeedItem) {
        mFeedItem = feedItem;
        mEventType = eventType;
        mTempPostId = tempPostId;
        mOldFeedItem = oldFeedItem;
    }

    /**
     * Type-only event: getFeedItem, getTempPostId and getOldFeedItem all return null for it.
     */
    public FeedEvent(EventType eventType) {
        mEventType = eventType;
    }

    public FeedCard getFeedItem() {
        return mFeedItem;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public Integer getTempPostId() {
        return mTempPostId;
    }

    public void setTempPostId(Integer tempPostId) {
        this.mTempPostId = tempPostId;
    }

    public FeedCard getOldFeedItem() {
        return mOldFeedItem;
    }
}
