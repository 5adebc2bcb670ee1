package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Tag;

import java.util.List;

/**
 * A new text post on a guide's feed, with the sessions it is tagged with.
 */
public class PostPayload {

    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("text")
    private final String mText;

    /**
     * Each Tag is written as a JSON object. Under default settings a null list is left out.
     */
    @SerializedName("tags")
    private final List<Tag> mTags;

    public PostPayload(String productIdentifier, String text, List<Tag> tags) {
        mProductIdentifier = productIdentifier;
        mText = text;
        mTags = tags;
    }
}
