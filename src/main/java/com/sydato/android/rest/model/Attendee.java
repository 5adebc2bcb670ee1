/*
 * Reads attendee JSON with short keys into fields that shadow the same-named ones in User, while
 * still behaving as a User. Each setter stores into both the local field and the User field. Each
 * getter prefers the local value and falls back to the User one when the local value is empty or
 * null. Parcelling is left wholly to User: its writeToParcel writes through these getters, and the
 * Parcel constructor fills only the User fields, which the getters then return.
 */
package com.sydato.android.rest.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.LocaleUtil;

import java.util.List;

public class Attendee extends User {

    @SerializedName("av")
    private String mAvatar;

    @SerializedName("f")
    private String mFirstName;

    @SerializedName("l")
    private String mLastName;

    @SerializedName("accts")
    private List<UserAccount> mUserAccountList;

    @SerializedName("g")
    private String mGender;

    @SerializedName("ap")
    private AppProfile mAppProfile;

    @SerializedName("uid")
    private String mIdLegacy;


    public Attendee() {}

    /**
     * Copies through the setters, so each value lands in both the local and the User field; phone
     * number, updated time, cover, email and headline exist only in User. A null connection leaves
     * an empty attendee.
     */
    public Attendee(AttendeeConnection user) {
        if (user != null) {
            setPhoneNumber(user.getPhoneNumber());
            setUpdated(user.getUpdated());
            setIdLegacy(user.getIdLegacy());
            setFirstName(user.getFirstName());
            setAppProfile(user.getAppProfile());
            setGender(user.getGender());
            setCover(user.getCover());
            setEmail(user.getEmail());
            setHeadline(user.getHeadline());
            setUserAccountList(user.getUserAccountList());
            setAvatar(user.getAvatar());
            setLastName(user.getLastName());
            setId(user.getId());
        }
    }

    public Attendee(Parcel parcel) {
        super(parcel);
    }

    /**
     * Returns null whatever id was set, including the one copied in the constructor; because
     * User.writeToParcel reads getId(), an Attendee is parcelled with a null id.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public List<UserAccount> getUserAccountList() {
        // Falls back only on null; an empty list is returned as is, unlike the string getters,
        // which also fall back on empty strings.
        return mUserAccountList != null ? mUserAccountList : super.getUserAccountList();
    }

    @Override
    public void setUserAccountList(List<UserAccount> userAccountList) {
        mUserAccountList = userAccountList;
        super.setUserAccountList(userAccountList);
    }

    @Override
    public String getIdLegacy() {
        return !TextUtils.isEmpty(mIdLegacy) ? mIdLegacy : super.getIdLegacy();
    }

    @Override
    public void setIdLegacy(String idLegacy) {
        mIdLegacy = idLegacy;
        super.setIdLegacy(idLegacy);
    }

    @Override
    public String getGender() {
        // Example: a JSON object with "gender":"female" but no "g" leaves this field null, so the
        // User value "female" is returned.
        return !TextUtils.isEmpty(mGender) ? mGender : super.getGender();
    }

    @Override
    public void setGender(String gender) {
        mGender = gender;
        super.setGender(gender);
    }

    @Override
    public String getFirstName() {
        return !TextUtils.isEmpty(mFirstName) ? mFirstName : super.getFirstName();
    }

    @Override
    public void setFirstName(String firstName) {
        mFirstName = firstName;
        super.setFirstName(firstName);
    }

    @Override
    public String getLastName() {
        return !TextUtils.isEmpty(mLastName) ? mLastName : super.getLastName();
    }

    @Override
    public void setLastName(String lastName) {
        mLastName = lastName;
        super.setLastName(lastName);
    }

    /**
     * Same as User.getName; the overridden name getters already supply the local-first values.
     */
    @Override
    public String getName(Context context) {
        return LocaleUtil.getName(context, getFirstName(), getLastName());
    }

    @Override
    public AppProfile getAppProfile() {
        return mAppProfile != null ? mAppProfile : super.getAppProfile();
    }

    @Override
    public void setAppProfile(AppProfile appProfile) {
        mAppProfile = appProfile;
        super.setAppProfile(appProfile);
    }

    @Override
    public String getAvatar() {
        return !TextUtils.isEmpty(mAvatar) ? mAvatar : super.getAvatar();
    }

    @Override
    public void setAvatar(String avatar) {
        mAvatar = avatar;
        super.setAvatar(avatar);
    }

    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {

        @Override
        public Attendee createFromParcel(Parcel source) {
            return new Attendee(source);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
