/*
 * Gson model that reads the "comments" array into a list of Comment; the list is null when the key
 * is absent.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.card.Comment;

import java.util.List;

public class GetCommentsResponse {

    @SerializedName("comments")
    private List<Comment> mComments;

    public List<Comment> getComments() {
        return mComments;
    }
}
