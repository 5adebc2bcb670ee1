/*
 * Holds four text fields of a profile. Gson fills them from JSON keys, or the Parcel constructor
 * fills them, and getters read them. writeToParcel and the private constructor move the same
 * fields so the object can be passed between Android components.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The professional part of a user's profile.
 */
public class AppProfile implements Parcelable {

    @SerializedName("company")
    private String mCompany;

    @SerializedName("position")
    private String mPosition;

    @SerializedName("contact_email")
    private String mContactEmail;

    @SerializedName("website")
    private String mWebsite;

    /**
     * Gson uses this when reading JSON; any field whose key is absent stays null.
     */
    public AppProfile() {}

    public AppProfile(String company, String position, String contactEmail, String website) {
        mCompany = company;
        mPosition = position;
        mContactEmail = contactEmail;
        mWebsite = website;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other would shift every later field.
     */
    private AppProfile(Parcel in) {
        mCompany = in.readString();
        mPosition = in.readString();
        mContactEmail = in.readString();
        mWebsite = in.readString();
    }

    public String getCompany() {
        return mCompany;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public String getWebsite() {
        return mWebsite;
    }

    /**
     * Lets Android rebuild an AppProfile from a Parcel through the private constructor.
     */
    public static final Creator<AppProfile> CREATOR = new Creator<AppProfile>() {
        @Override
        public AppProfile createFromParcel(Parcel in) {
            return new AppProfile(in);
        }

        @Override
        public AppProfile[] newArray(int size) {
            return new AppProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCompany);
        dest.writeString(mPosition);
        dest.writeString(mContactEmail);
        dest.writeString(mWebsite);
    }
}
