/*
 * Holds one album photo read from JSON through the Gson @SerializedName keys, and lets it travel
 * between Android components as a Parcelable. It can also be built from a feed Photo, which copies
 * the author, links, counts and caption but leaves medium, large, small, thumbnail and upload time
 * unset. writeToParcel and the Parcel constructor must keep the same field order, with tags
 * written as a count followed by key and tag pairs. Row position and the liked flag live only in
 * memory: they are neither parcelled nor compared in equals.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.util.ComparisonUtil;

import java.util.HashMap;
import java.util.Map;

public class AlbumPhoto implements Parcelable {

    @SerializedName("username")
    private String mUsername;

    @SerializedName("uploaded")
    private long mUploaded;

    @SerializedName("medium")
    private String mMedium;

    @SerializedName("user_avatar")
    private String mUserAvatar;

    @SerializedName("like_count")
    private int mLikeCount;

    @SerializedName("user_gender")
    private String mUserGender;

    @SerializedName("id")
    private int mId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("large")
    private String mLarge;

    @SerializedName("caption")
    private String mCaption;

    @SerializedName("small")
    private String mSmall;

    @SerializedName("original_dimensions")
    private ImageDimensions mOriginalDimensions;

    @SerializedName("thumbnail")
    private String mThumbnail;

    /**
     * Package-private, unlike the other fields, and keyed by string; the no-argument constructor
     * leaves it null, which writeToParcel handles by writing a count of 0.
     */
    @SerializedName("tags")
    Map<String, com.sydato.android.feed.model.Tag> mTags;

    @SerializedName("user")
    protected User mAuthor;

    /**
     * These three fields carry no Gson annotation, so only the constructors and setters fill them:
     * mAlbumId comes from a Photo or a parcel, and the other two come only from their setters.
     */
    private int mRowPosition;
    private int mAlbumId;
    private boolean mIsLiked;

    public AlbumPhoto() {}

    /**
     * A null photo leaves every field at its default, the same as the no-argument constructor. The
     * caption is the English text of the Photo caption, or an empty string when the Photo has
     * none. The dimensions are wrapped in a new ImageDimensions built from the photo width and
     * height.
     */
    public AlbumPhoto(Photo photo) {
        if (photo != null) {
            mUsername          = photo.getUsername();
            mUserAvatar        = photo.getUserAvatarUrl();
            mLikeCount         = photo.getLikeCount();
            mUserGender        = photo.getUserGender();
            mId                = photo.getId();
            mAlbumId           = photo.getAlbumId();
            mAuthor            = photo.getAuthor();
            mUrl               = photo.getUrl();
            mCaption           = photo.getCaption() != null ? photo.getCaption().getEnglish() : "";
            mOriginalDimensions= new ImageDimensions(photo.getWidth(), photo.getHeight());
            mTags              = photo.getTags();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a mismatch would shift
     * every later value. Tags are rebuilt into a fresh HashMap, so a map that was null before
     * parcelling comes back empty, not null. Row position and liked state are not in the stream
     * and start as 0 and false.
     */
    public AlbumPhoto(Parcel parcel) {
        mUsername           = parcel.readString();
        mUploaded           = parcel.readLong();
        mMedium             = parcel.readString();
        mUserAvatar         = parcel.readString();
        mLikeCount          = parcel.readInt();
        mUserGender         = parcel.readString();
        mId                 = parcel.readInt();
        mUrl                = parcel.readString();
        mLarge              = parcel.readString();
        mCaption            = parcel.readString();
        mSmall              = parcel.readString();
        // Uses the ImageDimensions class loader to resolve the parcelled type; a null written by
        // writeParcelable reads back as null.
        mOriginalDimensions = parcel.readParcelable(ImageDimensions.class.getClassLoader());
        mThumbnail          = parcel.readString();
        mTags               = new HashMap<>();
        int tagsSize        = parcel.readInt();
        for (int i = 0; i < tagsSize; i++) {
            // Keys and tags alternate in the stream exactly as the loop in writeToParcel emits
            // them, and each value is cast to Tag.
            mTags.put(parcel.readString(), (com.sydato.android.feed.model.Tag) parcel.readParcelable(com.sydato.android.feed.model.Tag.class.getClassLoader()));
        }
        mAuthor             = parcel.readParcelable(User.class.getClassLoader());
        mAlbumId            = parcel.readInt();
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public long getUploaded() {
        return mUploaded;
    }

    public void setUploaded(long uploaded) {
        mUploaded = uploaded;
    }

    public String getMedium() {
        return mMedium;
    }

    public void setMedium(String medium) {
        mMedium = medium;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        mUserAvatar = userAvatar;
    }

    /**
     * Boxes the int field into an Integer, which equals then passes to ComparisonUtil.equals.
     */
    public Integer getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public String getUserGender() {
        return mUserGender;
    }

    public void setUserGender(String userGender) {
        mUserGender = userGender;
    }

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

    public String getLarge() {
        return mLarge;
    }

    public void setLarge(String large) {
        mLarge = large;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getSmall() {
        return mSmall;
    }

    public void setSmall(String small) {
        mSmall = small;
    }

    public ImageDimensions getOriginalDimensions() {
        return mOriginalDimensions;
    }

    public void setOriginalDimensions(ImageDimensions originalDimensions) {
        mOriginalDimensions = originalDimensions;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public Map<String, Tag> getTags() {
        return mTags;
    }

    public void setTags(Map<String, Tag> tags) {
        mTags = tags;
    }

    /**
     * Boxes the int row position, which stays 0 until setRowPosition is called.
     */
    public Integer getRowPosition() {
        return mRowPosition;
    }

    public void setRowPosition(int rowPosition) {
        mRowPosition = rowPosition;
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

    public void setAuthor(User user) {
        mAuthor = user;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public void setIsLiked(boolean isLiked) {
        mIsLiked = isLiked;
    }


    /* PARCEL */

    public static final Creator<AlbumPhoto> CREATOR = new Creator<AlbumPhoto>() {
        @Override
        public AlbumPhoto createFromParcel(Parcel parcel) {
            return new AlbumPhoto(parcel);
        }

        @Override
        public AlbumPhoto[] newArray(int size) {
            return new AlbumPhoto[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the tag count before the entries. Null tags count as 0, and the field is then
     * replaced by an empty HashMap so the loop has something to iterate, which leaves mTags
     * non-null after this call. The album id goes last, matching the final read in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeLong(mUploaded);
        dest.writeString(mMedium);
        dest.writeString(mUserAvatar);
        dest.writeInt(mLikeCount);
        dest.writeString(mUserGender);
        dest.writeInt(mId);
        dest.writeString(mUrl);
        dest.writeString(mLarge);
        dest.writeString(mCaption);
        dest.writeString(mSmall);
        dest.writeParcelable(mOriginalDimensions, flags);
        dest.writeString(mThumbnail);
        dest.writeInt(mTags != null ? mTags.size() : 0);
        if (mTags == null) {
            mTags = new HashMap<>();
        }
        for (Map.Entry<String, Tag> tagEntry : mTags.entrySet()) {
            dest.writeString(tagEntry.getKey());
            dest.writeParcelable(tagEntry.getValue(), flags);
        }
        dest.writeParcelable(mAuthor, flags);
        dest.writeInt(mAlbumId);
    }

    /* EQUALS */

    @Override
    public boolean equals(Object obj) {
        // Accepts any AlbumPhoto, including subclasses, and compares every parcelled field. Ids,
        // upload time and album id compare as primitives, and the rest go through
        // ComparisonUtil.equals. Liked state and row position do not affect the result.
        boolean result = false;
        if (obj != null && AlbumPhoto.class.isAssignableFrom(obj.getClass())) {
            AlbumPhoto other = (AlbumPhoto)obj;
            if (other != null) {

                result = ComparisonUtil.equals(getUsername(), other.getUsername()) &&
                        getUploaded() == other.getUploaded() &&
                        ComparisonUtil.equals(getMedium(), other.getMedium()) &&
                        ComparisonUtil.equals(getUserAvatar(), other.getUserAvatar()) &&
                        ComparisonUtil.equals(getLikeCount(), other.getLikeCount()) &&
                        ComparisonUtil.equals(getUserGender(), other.getUserGender()) &&
                        getId() == other.getId() &&
                        ComparisonUtil.equals(getUrl(), other.getUrl()) &&
                        ComparisonUtil.equals(getLarge(), other.getLarge()) &&
                        ComparisonUtil.equals(getCaption(), other.getCaption()) &&
                        ComparisonUtil.equals(getSmall(), other.getSmall()) &&
                        ComparisonUtil.equals(getOriginalDimensions(), other.getOriginalDimensions()) &&
                        ComparisonUtil.equals(getThumbnail(), other.getThumbnail()) &&
                        ComparisonUtil.equals(getTags(), other.getTags()) &&
                        ComparisonUtil.equals(getAuthor(), other.getAuthor()) &&
                        getAlbumId() == other.getAlbumId();
            }
        }
        return result;
    }
}
