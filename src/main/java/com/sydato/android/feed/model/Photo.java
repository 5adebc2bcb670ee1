/*
 * Holds one photo record as it arrives from JSON through Gson field names, and carries it between
 * Android components as a Parcelable. The Parcel constructor reads fields back in exactly the
 * order writeToParcel writes them, so the two must change together. That includes the tag map,
 * written as a count followed by key and Tag pairs. Timestamps are kept as raw strings and parsed
 * into Date only when getCreatedAt or getLastUpdated is called. Equality compares field by field,
 * with object values routed through ComparisonUtil.
 */
package com.sydato.android.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.ComparisonUtil;
import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Photo implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("album")
    protected int mAlbumId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("image")
    private Image mImage;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("last_updated")
    private String mLastUpdated;

    @SerializedName("caption")
    private Caption mCaption;

    @SerializedName("uuid")
    private String mUuid;

    @SerializedName("height")
    private int mHeight;

    @SerializedName("width")
    private int mWidth;

    @SerializedName("like_count")
    private int mLikeCount;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("user_avatar")
    private String mUserAvatarUrl;

    @SerializedName("user_gender")
    private String mUserGender;

    @SerializedName("tags")
    Map<String, Tag> mTags;

    @SerializedName("user")
    protected User mAuthor;

    public Photo() {}

    /**
     * Reads in the same sequence writeToParcel wrote. Album id and like count come last, after the
     * author, even though they are declared earlier, so reordering either side shifts every later
     * field.
     */
    public Photo(Parcel in) {
        mId = in.readInt();
        mUrl = in.readString();
        // A null written by writeParcelable reads back as null, so image, caption and author may
        // all be null after unparceling.
        mImage = in.readParcelable(Image.class.getClassLoader());
        mCreatedAt = in.readString();
        mLastUpdated = in.readString();
        mCaption = in.readParcelable(Caption.class.getClassLoader());
        mUuid = in.readString();
        mHeight = in.readInt();
        mWidth = in.readInt();
        mUsername = in.readString();
        mUserAvatarUrl = in.readString();
        mUserGender = in.readString();
        // The map is created fresh even when the count is zero, so an unparceled photo never has
        // null tags, whereas one built by Gson keeps null when the key is absent from the JSON.
        mTags = new HashMap<>();
        // Reconstruct mTags Map
        int mCount = in.readInt();
        for (int i = 0; i < mCount; i++) {
            // Tag.class.cast throws ClassCastException if some other Parcelable sits at this
            // position, which is what happens when read order drifts from write order.
            mTags.put(in.readString(), Tag.class.cast(in.readParcelable(Tag.class.getClassLoader())));
        }

        mAuthor = in.readParcelable(User.class.getClassLoader());
        mAlbumId = in.readInt();
        mLikeCount = in.readInt();
    }

    /**
     * Used by the framework to rebuild photos and photo arrays from a Parcel; single instances go
     * through the Parcel constructor.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Image getImage() {
        return mImage;
    }

    /**
     * The string is reparsed on each call rather than cached, so a later setCreatedAt is reflected
     * at once.
     */
    public Date getCreatedAt() {
        return DateUtil.parseIsoTimestamp(mCreatedAt);
    }

    /**
     * The raw text is what equals compares, not the parsed Date.
     */
    public String getCreatedAtString() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public Date getLastUpdated() {
        return DateUtil.parseIsoTimestamp(mLastUpdated);
    }

    public String getLastUpdatedString() { return mLastUpdated; }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public Caption getCaption() {
        return mCaption;
    }

    public void setCaption(Caption caption) {
        mCaption = caption;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getUserAvatarUrl() {
        return mUserAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        mUserAvatarUrl = userAvatarUrl;
    }

    public String getUserGender() {
        return mUserGender;
    }

    public void setUserGender(String userGender) {
        mUserGender = userGender;
    }

    /**
     * Returns the map field itself, so callers that edit it change this photo.
     */
    public Map<String, Tag> getTags() {
        return mTags;
    }

    public void setTags(Map<String, Tag> tags) {
        mTags = tags;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    public User getAuthor() {
        return mAuthor;
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the assignment reach
     * the field.
     */
    public void setAuthor(User mAuthor) {
        this.mAuthor = mAuthor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of writes here is the wire format that Photo(Parcel) reads.
        out.writeInt(mId);
        out.writeString(mUrl);
        out.writeParcelable(mImage, flags);
        out.writeString(mCreatedAt);
        out.writeString(mLastUpdated);
        out.writeParcelable(mCaption, flags);
        out.writeString(mUuid);
        out.writeInt(mHeight);
        out.writeInt(mWidth);
        out.writeString(mUsername);
        out.writeString(mUserAvatarUrl);
        out.writeString(mUserGender);
        // The count is taken before the null check, so a null map writes zero and then no entries,
        // which the reader turns into an empty map.
        out.writeInt((mTags != null)? mTags.size() : 0);
        // Handle Map of parcelables
        if (mTags == null) {
            // Replaces a null map on this object as a side effect, so getTags returns an empty map
            // once the photo has been parceled.
            mTags = new HashMap<>();
        }
        Set<Entry<String,Tag>> tagSet = mTags.entrySet();
        for (Entry<String, Tag> tagEntry : tagSet) {
            out.writeString(tagEntry.getKey());
            out.writeParcelable(tagEntry.getValue(), flags);
        }

        out.writeParcelable(mAuthor, flags);
        out.writeInt(mAlbumId);
        out.writeInt(mLikeCount);
    }

    @Override
    public boolean equals(Object o) {

        // isAssignableFrom lets an instance of a subclass compare equal to a Photo when the
        // Photo-level fields match.
        if (o == null || !Photo.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        Photo otherPhoto = (Photo) o;

        // Compares every serialized field except like count, so two copies that differ only in
        // likes are equal; both timestamps are compared as text.
        return getId() == otherPhoto.getId() &&
                ComparisonUtil.equals(getUrl(), otherPhoto.getUrl()) &&
                ComparisonUtil.equals(getImage(), otherPhoto.getImage()) &&
                ComparisonUtil.equals(getCreatedAtString(), otherPhoto.getCreatedAtString()) &&
                ComparisonUtil.equals(getLastUpdatedString(), otherPhoto.getLastUpdatedString()) &&
                ComparisonUtil.equals(getCaption(), otherPhoto.getCaption()) &&
                ComparisonUtil.equals(getUuid(), otherPhoto.getUuid()) &&
                getHeight() == otherPhoto.getHeight() &&
                getWidth() == otherPhoto.getWidth() &&
                ComparisonUtil.equals(getUsername(), otherPhoto.getUsername()) &&
                ComparisonUtil.equals(getUserAvatarUrl(), otherPhoto.getUserAvatarUrl()) &&
                ComparisonUtil.equals(getUserGender(), otherPhoto.getUserGender()) &&
                ComparisonUtil.equals(getTags(), otherPhoto.getTags()) &&
                ComparisonUtil.equals(getAuthor(), otherPhoto.getAuthor()) &&
                getAlbumId() == otherPhoto.getAlbumId();
    }
}
