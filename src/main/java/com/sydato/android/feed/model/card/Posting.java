/*
 * Extends FeedCard with fields shared by postings: id, content type, like and comment counts, an
 * optional list of sub comments, and a tag map. Parceling appends these after FeedCard's fields,
 * writing the comments as a typed list and the tags as a count followed by key and Tag pairs, and
 * the Parcel constructor reads them in the same order. The reported comment count is the loaded
 * list's size when a list exists, otherwise the count from the server.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.util.ComparisonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Posting extends FeedCard {

    @SerializedName("id")
    protected int mId;

    @SerializedName("content_type")
    protected String mContentType;

    @SerializedName("like_count")
    protected int mLikeCount;

    @SerializedName("sub_comment_count")
    protected int mCommentCount;

    @SerializedName("sub_comments")
    List<Comment> mComments;

    @SerializedName("tags")
    Map<String, Tag> mTags;

    public Posting() {}

    public Posting(Parcel in) {
        // Calls super first because FeedCard's four fields lead the stream.
        super(in);
        mId = in.readInt();
        mContentType = in.readString();
        mLikeCount = in.readInt();
        mCommentCount = in.readInt();
        // The map is always non-null after unparceling; a list that was absent stays null, so the
        // count sent with the posting is kept.
        mComments = in.createTypedArrayList(Comment.CREATOR);
        mTags = new HashMap<>();
        // Reconstruct mTags Map
        int mCount = in.readInt();
        for (int i = 0; i < mCount; i++) {
            // Each entry is a key followed by its Tag; the cast throws if read order drifts from
            // writeToParcel.
            mTags.put(in.readString(), Tag.class.cast(in.readParcelable(Tag.class.getClassLoader())));
        }
    }

    public static final Creator<Posting> CREATOR = new Creator<Posting>() {
        @Override
        public Posting createFromParcel(Parcel in) {
            return new Posting(in);
        }

        @Override
        public Posting[] newArray(int size) {
            return new Posting[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public int getCommentCount() {
        // Example: with mCommentCount 5 and a loaded list of 3, this reports 3; an empty list
        // reports 0, not 5.
        return (mComments != null)? mComments.size() : mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public void setComments(List<Comment> comments) {
        mComments = comments;
    }

    public Map<String, Tag> getTags() {
        return mTags;
    }

    public void setTags(Map<String, Tag> tags) {
        mTags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent fields are written first so Posting(Parcel) can read them through its super
        // call.
        super.writeToParcel(out, flags);
        out.writeInt(mId);
        out.writeString(mContentType);
        out.writeInt(mLikeCount);
        out.writeInt(mCommentCount);
        // A null list is written as absent, and neither side loses the count sent with it.
        out.writeTypedList(mComments);
        // The count is written before the null check, so a null map sends zero entries. The check
        // then swaps an empty map into this object, so getTags no longer returns null.
        out.writeInt((mTags != null)? mTags.size() : 0);
        // Handle Map of parcelables
        if (mTags == null) {
            mTags = new HashMap<>();
        }
        Set<Map.Entry<String,Tag>> tagSet = mTags.entrySet();
        for (Map.Entry<String, Tag> tagEntry : tagSet) {
            out.writeString(tagEntry.getKey());
            out.writeParcelable(tagEntry.getValue(), flags);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !Posting.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        Posting otherPosting = (Posting) o;
        // Uses getCommentCount, so the stored count matters only when neither side has a list;
        // super.equals adds card type and score.
        return super.equals(o) &&
                this.getId() == otherPosting.getId() &&
                ComparisonUtil.equals(getContentType(), otherPosting.getContentType()) &&
                this.getLikeCount() == otherPosting.getLikeCount() &&
                this.getCommentCount() == otherPosting.getCommentCount() &&
                ComparisonUtil.equals(getComments(), otherPosting.getComments()) &&
                ComparisonUtil.equals(getTags(), otherPosting.getTags());
    }
}
