/*
 * Immutable message naming a photo by its id and its album's id, with an EventType telling
 * receivers which of the two cases happened.
 */
package com.sydato.android.messaging.event;

/**
 * Message about a photo of an album: deleted, or its upload failed.
 */
public class PhotoEvent {
    /**
     * The two kinds of outcome one event can report.
     */
    public enum EventType {
        DELETED,
        UPLOAD_FAILURE
    }

    private final int photoId;
    private final int albumId;
    private final EventType eventType;

    public PhotoEvent(int photoId, int albumId, EventType eventType) {
        this.photoId = photoId;
        this.albumId = albumId;
        this.eventType = eventType;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public EventType getEventType() {
        return eventType;
    }
}
