package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * A new comment on an object of a guide (a post, a photo...), named by its content type and id.
 */
public class PostingPayload {

    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("text")
    private final String mText;

    /**
     * A plain string, written as given; unlike in LikePayload, no adapter maps it from a
     * ContentType.
     */
    @SerializedName("content_type")
    private final String mContentType;

    @SerializedName("object_id")
    private final int mObjectId;

    public PostingPayload(String productIdentifier, String text, String contentType, int objectId) {
        mProductIdentifier = productIdentifier;
        mText = text;
        mContentType = contentType;
        mObjectId = objectId;
    }
}
