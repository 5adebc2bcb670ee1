/*
 * Gson model of one like record: ids, content type, edit time and liked flag. It is the server's
 * reply to a like call and also what LikeSync writes to the cache.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user likes an object (a post, a photo...), as of the time it was last edited.
 */
public class Like {

    @SerializedName("id")
    private int mId;

    @SerializedName("object_id")
    private int mObjectId;

    /**
     * When Gson has LikePayload's adapter, this is read from the natural-key string in the JSON.
     */
    @SerializedName("content_type")
    private NaturalKey.ContentType mContentType;

    @SerializedName("edited")
    private long mEdited;

    @SerializedName("liked")
    private boolean mLiked;

    public void setId(int id) {
        mId = id;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }

    public NaturalKey.ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(NaturalKey.ContentType contentType) {
        mContentType = contentType;
    }

    public void setEdited(long edited) {
        mEdited = edited;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
    }
}
