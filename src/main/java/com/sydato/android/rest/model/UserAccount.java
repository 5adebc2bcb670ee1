/*
 * Gson and Parcelable model of a linked account with nine nullable fields. The private constructor
 * and writeToParcel copy all of them in one fixed order. Equality and hashing use only the id and
 * provider, so two instances with the same id and provider but different names or emails count as
 * one account in sets and maps.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;

/**
 * An account of another service (a provider, such as Twitter) linked to the user.
 */
public class UserAccount implements Parcelable {

    @SerializedName("id")
    private Long mId;

    @SerializedName("provider")
    private String mProvider;

    @SerializedName("name")
    private String mName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("profile_link")
    private String mProfileLink;

    @SerializedName("profile_picture")
    private String mProfilePicture;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("screen_name")
    private String mScreenName;

    @SerializedName("uuid")
    private String mUuid;

    public UserAccount() {}

    private UserAccount(Parcel in) {
        // The id is a nullable Long, so it goes through readValue, which keeps null, rather than
        // readLong.
        mId = (Long) in.readValue(Long.class.getClassLoader());
        mProvider = in.readString();
        mName = in.readString();
        mEmail = in.readString();
        mProfileLink = in.readString();
        mProfilePicture = in.readString();
        mUrl = in.readString();
        mScreenName = in.readString();
        mUuid = in.readString();
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setProfileLink(String profileLink) {
        mProfileLink = profileLink;
    }

    public void setProfilePicture(String profilePicture) {
        mProfilePicture = profilePicture;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    /**
     * The same account of the same provider.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserAccount)) {
            return false;
        }
        UserAccount other = (UserAccount) obj;
        // Only id and provider take part; name, email and every other field do not affect
        // equality.
        return ComparisonUtil.equals(mId, other.mId) && ComparisonUtil.equals(mProvider, other.mProvider);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, with null counted as 0, so equal accounts hash
        // alike; for example id 7 and a null provider give 7*31+0 = 217.
        return (mId != null ? mId.hashCode() : 0) * 31 + (mProvider != null ? mProvider.hashCode() : 0);
    }

    public static final Creator<UserAccount> CREATOR = new Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel in) {
            return new UserAccount(in);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value so that a null id survives the round trip;
        // the reader must use readValue to match.
        dest.writeValue(mId);
        dest.writeString(mProvider);
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mProfileLink);
        dest.writeString(mProfilePicture);
        dest.writeString(mUrl);
        dest.writeString(mScreenName);
        dest.writeString(mUuid);
    }
}
