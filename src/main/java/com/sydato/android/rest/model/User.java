/*
 * Holds a user record read from JSON through @SerializedName keys and carried between Android
 * components as a Parcelable. Fields are protected, and writeToParcel reads them through the
 * getters rather than directly. A subclass that overrides getters, such as Attendee, therefore
 * parcels its own values, and the Parcel constructor restores them into these fields. The write
 * and read order must stay identical, and equality rests only on the legacy id.
 */
package com.sydato.android.rest.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;
import com.sydato.android.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable {

    @SerializedName("phone_number")
    protected String mPhoneNumber;

    @SerializedName("updated")
    protected long mUpdated;

    /**
     * Serialized under "user_id" and, unlike mId, the only field that equals compares.
     */
    @SerializedName("user_id")
    protected String mIdLegacy;

    @SerializedName("firstName")
    protected String mFirstName;

    @SerializedName("app_profile")
    protected AppProfile mAppProfile;

    @SerializedName("gender")
    protected String mGender;

    @SerializedName("cover")
    protected String mCover;

    @SerializedName("email")
    protected String mEmail;

    @SerializedName("headline")
    protected String mHeadline;

    @SerializedName("accounts")
    protected List<UserAccount> mUserAccountList;

    @SerializedName("avatar")
    protected String mAvatar;

    @SerializedName("lastName")
    protected String mLastName;

    /**
     * Serialized under "id"; Attendee hides it by overriding getId to return null.
     */
    @SerializedName("id")
    protected String mId;

    public User() {}

    /**
     * Reads in the same order that writeToParcel writes. The account list is always a new
     * ArrayList filled by readTypedList, so a list that was null when written comes back empty.
     */
    public User(Parcel parcel) {
        mPhoneNumber = parcel.readString();
        mUpdated = parcel.readLong();
        mIdLegacy = parcel.readString();
        mFirstName = parcel.readString();
        mAppProfile = parcel.readParcelable(AppProfile.class.getClassLoader());
        mGender = parcel.readString();
        mCover = parcel.readString();
        mEmail = parcel.readString();
        mHeadline = parcel.readString();
        mUserAccountList = new ArrayList<>();
        parcel.readTypedList(mUserAccountList, UserAccount.CREATOR);
        mAvatar = parcel.readString();
        mLastName = parcel.readString();
        mId = parcel.readString();
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    public String getIdLegacy() {
        return mIdLegacy;
    }

    public void setIdLegacy(String idLegacy) {
        mIdLegacy = idLegacy;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public AppProfile getAppProfile() {
        return mAppProfile;
    }

    public void setAppProfile(AppProfile appProfile) {
        mAppProfile = appProfile;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public List<UserAccount> getUserAccountList() {
        return mUserAccountList;
    }

    public void setUserAccountList(List<UserAccount> userAccountList) {
        mUserAccountList = userAccountList;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Combines the names through LocaleUtil using the getters, so subclass overrides decide which
     * names are passed.
     */
    public String getName(Context context) {
        return LocaleUtil.getName(context, getFirstName(), getLastName());
    }

    /* PARCEL */

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Example: an Attendee whose JSON set its local first name to "Ana" while the User field
        // stayed empty writes "Ana" here, and after unparcelling the User field holds "Ana".
        dest.writeString(getPhoneNumber());
        dest.writeLong(getUpdated());
        dest.writeString(getIdLegacy());
        dest.writeString(getFirstName());
        dest.writeParcelable(getAppProfile(), i);
        dest.writeString(getGender());
        dest.writeString(getCover());
        dest.writeString(getEmail());
        dest.writeString(getHeadline());
        // A null list is written as an empty typed list, so readTypedList in the Parcel
        // constructor always finds a count.
        dest.writeTypedList(getUserAccountList() != null ? getUserAccountList() : new ArrayList<UserAccount>());
        dest.writeString(getAvatar());
        dest.writeString(getLastName());
        dest.writeString(getId());
    }

    /* EQUALS */

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Any User or subclass is comparable, so a User and an Attendee with the same legacy id
        // are equal. getIdLegacy is called virtually, so an Attendee compares its local-first
        // legacy id.
        if (obj != null && User.class.isAssignableFrom(obj.getClass())) {
            User other = (User)obj;
            result = ComparisonUtil.equals(getIdLegacy(), other.getIdLegacy());
        }
        return result;
    }

}
