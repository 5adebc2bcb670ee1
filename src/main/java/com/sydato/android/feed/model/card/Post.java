/*
 * A feed posting with an author, text, creation time and optional photo, plus two fields without a
 * JSON name, a local album id and a bitmap. Its parcel format appends to Posting's: inherited
 * fields first, then its own. The bitmap slot is present in the stream only when the local album
 * id differs from -1.
 */
package com.sydato.android.feed.model.card;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.util.ComparisonUtil;
import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.List;

public class Post extends Posting {

    @SerializedName("author")
    protected AttendeeConnection mAuthor;

    @SerializedName("text")
    protected String mText;

    @SerializedName("created_at")
    protected String mCreatedAt;

    @SerializedName("photo")
    Photo mPhoto;

    /**
     * -1 means no local album; it also decides whether the bitmap slot exists in the parcel.
     */
    int mLocalAlbumId = -1;
    Bitmap mLocalBitmap;

    List<Tag> mTags;

    public Post() {}

    public Post(Parcel in) {
        super(in);
        mAuthor = in.readParcelable(AttendeeConnection.class.getClassLoader());
        mText = in.readString();
        mCreatedAt = in.readString();
        mPhoto = in.readParcelable(Photo.class.getClassLoader());
        mLocalAlbumId = in.readInt();
        // Must mirror the condition in writeToParcel; reading a bitmap that was never written
        // would consume bytes belonging to whatever follows.
        if (mLocalAlbumId != -1) {
            mLocalBitmap = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        }
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public AttendeeConnection getAuthor() {
        return mAuthor;
    }

    public void setAuthor(AttendeeConnection author) {
        this.mAuthor = author;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public Date getCreatedAt() {
        // Null or empty text returns null without calling the parser.
        if(TextUtils.isEmpty(mCreatedAt)) {
            return null;
        }

        return DateUtil.parseIsoTimestamp(mCreatedAt);
    }

    public String getCreatedAtString() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Photo photo) {
        this.mPhoto = photo;
    }

    public void setLocalBitmap(Bitmap localBitmap) {
        mLocalBitmap = localBitmap;
    }

    public Bitmap getLocalBitmap() {
        return mLocalBitmap;
    }

    public void setLocalAlbumId(int localAlbumId) {
        mLocalAlbumId = localAlbumId;
    }

    public int getLocalAlbumId() {
        return mLocalAlbumId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Posting's fields, and FeedCard's before them, must come first to match the Parcel
        // constructor's super call.
        super.writeToParcel(out, flags);
        out.writeParcelable(mAuthor, flags);
        out.writeString(mText);
        out.writeString(mCreatedAt);
        out.writeParcelable(mPhoto, flags);
        out.writeInt(mLocalAlbumId);

        if (mLocalAlbumId != -1) {
            // A null or recycled bitmap is written as null, so the slot is still present and the
            // reader stays aligned; the reader then gets a null bitmap.
            out.writeParcelable(mLocalBitmap != null && !mLocalBitmap.isRecycled() ? mLocalBitmap : null, flags);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !Post.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        Post otherPost = (Post) o;
        // Creation time is compared as parsed values rather than text. The bitmap clause holds
        // whenever both sides have live, unrecycled bitmaps, whatever their pixels; otherwise
        // ComparisonUtil.equals decides, as when either side is null.
        return super.equals(o) &&
                ComparisonUtil.equals(getAuthor(), otherPost.getAuthor()) &&
                ComparisonUtil.equals(getText(), otherPost.getText()) &&
                ComparisonUtil.equals(getCreatedAt(), otherPost.getCreatedAt()) &&
                ComparisonUtil.equals(getPhoto(), otherPost.getPhoto()) &&
                ComparisonUtil.equals(getLocalAlbumId(), otherPost.getLocalAlbumId()) &&
                ((getLocalBitmap() != null && !getLocalBitmap().isRecycled() &&
                        otherPost.getLocalBitmap() != null && !otherPost.getLocalBitmap().isRecycled()) ||
                        ComparisonUtil.equals(getLocalBitmap(), otherPost.getLocalBitmap()));
    }
}
