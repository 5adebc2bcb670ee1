/*
 * Extends Post with the update time, a uuid and the id of the object commented on, mapped by Gson.
 * Its parcel holds the Post fields first, then these three in the order writeToParcel writes them,
 * and the private constructor, reached through CREATOR, must read them in that same order.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a post, a photo or a session: a post of its own that belongs to another object.
 */
public class Comment extends Post {

    @SerializedName("last_updated")
    private String mLastUpdated;

    @SerializedName("uuid")
    private String mUuid;

    @SerializedName("object_id")
    private int mObjectId;

    public Comment() {}

    private Comment(Parcel in) {
        super(in);
        mLastUpdated = in.readString();
        mUuid = in.readString();
        // Read with readInt to match the writeInt that writes this value last.
        mObjectId = in.readInt();
    }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mLastUpdated);
        out.writeString(mUuid);
        out.writeInt(mObjectId);
    }
}
