/*
 * Maps model objects to content type strings: getContentTypeForObject picks an enum constant from
 * the runtime type, and getContentTypeStringForObject looks that constant up in a fixed read-only
 * table.
 */
package com.sydato.android.rest.model;

import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Sponsor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NaturalKey {

    public enum ContentType {
        COMMENT, PHOTO, ADMIN, SESSION, GUIDE, SPONSOR, ALBUM_PHOTO
    }

    public static final Map<ContentType, String> sContentTypeMap;
    static {
        Map<ContentType, String> contentTypeMap = new HashMap<>();
        contentTypeMap.put(ContentType.COMMENT, "comment.comment");
        contentTypeMap.put(ContentType.PHOTO, "photo");
        contentTypeMap.put(ContentType.ADMIN, "messaging.message");
        contentTypeMap.put(ContentType.SESSION, "schedule.session");
        contentTypeMap.put(ContentType.GUIDE, "core.guide");
        contentTypeMap.put(ContentType.SPONSOR, "sponsor.sponsorpost");
        contentTypeMap.put(ContentType.ALBUM_PHOTO, "photo.photo");
        // Wrapped as unmodifiable so callers cannot change the public static table; a put on it
        // throws UnsupportedOperationException.
        sContentTypeMap = Collections.unmodifiableMap(contentTypeMap);
    }

    public static ContentType getContentTypeForObject(Object object) {

        ContentType contentType = null;

        // The first matching check wins, and null or unmatched objects give null. AlbumPhoto and
        // Photo both yield PHOTO, so SESSION, GUIDE and ALBUM_PHOTO are never returned here.
        if (object != null) {
            if (object instanceof Post) {
                contentType = ContentType.COMMENT;
            } else if (object instanceof AdminPost) {
                contentType = ContentType.ADMIN;
            } else if (object instanceof Sponsor) {
                contentType = ContentType.SPONSOR;
            } else if (object instanceof AlbumPhoto || object instanceof Photo) {
                contentType = ContentType.PHOTO;
            }
        }

        return contentType;
    }

    public static String getContentTypeStringForObject(Object object) {

        // Example: an AlbumPhoto resolves to PHOTO and so to "photo", not "photo.photo"; null
        // input or an unmatched type returns null.
        if (object != null) {
            ContentType contentType = getContentTypeForObject(object);
            if (contentType != null) {
                return sContentTypeMap.get(contentType);
            }
        }

        return null;
    }


}
