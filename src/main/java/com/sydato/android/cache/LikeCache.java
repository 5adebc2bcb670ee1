package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.util.ModelUtil;
import com.sydato.android.util.GlobalsUtil;

/**
 * The signed-in user's likes, by the content type and id of what they like.
 */
public class LikeCache extends Cache<Like> {

    private static final String DB_NAME = "likes";

    public LikeCache(Context context, String userIdLegacy) {
        // Each user has a cache of their own, named "likes:" and then the user's legacy id.
        super(context, String.format("%s:%s", DB_NAME, userIdLegacy));
    }

    /**
     * Null when no user is signed in.
     */
    public static LikeCache getLikeCacheForCurrentUser(Context context) {
        return GlobalsUtil.CURRENT_USER != null ? new LikeCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy()) : null;
    }

    /**
     * The user's like of a post, photo or other likeable object, or null when they never liked it.
     */
    public Like getLike(Object object) {
        // The key read is the cache's name followed by the same content type and id pair that
        // generateKey builds.
        return read(String.format("%s:%s", mDbName, key(NaturalKey.getContentTypeForObject(object), ModelUtil.getIdForObject(object))), Like.class);
    }

    public boolean isLiked(Object object) {
        Like like = getLike(object);
        // A stored like may record an unlike, and then this is false.
        return like != null && like.isLiked();
    }

    @Override
    protected String generateKey(Like like) {
        return key(like.getContentType(), like.getObjectId());
    }

    private static String key(NaturalKey.ContentType contentType, int objectId) {
        // For object id 42 the key is the content type, a colon and "42".
        return contentType + ":" + objectId;
    }
}
