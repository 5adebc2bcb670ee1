/*
 * Holds the URL of a photo's large size, read by Gson from the "large" key, and carries it across
 * Android components as a Parcelable whose parcel holds just that string. writeToParcel writes it
 * and the private constructor, reached through CREATOR, reads it back. Two images are equal when
 * their URLs compare equal.
 */
package com.sydato.android.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;

/**
 * The sizes in which a photo is served.
 */
public class Image implements Parcelable {

    @SerializedName("large")
    private String mLargeUrl;

    public Image() {}

    private Image(Parcel in) {
        mLargeUrl = in.readString();
    }

    public String getLargeUrl() {
        return mLargeUrl;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Image && ComparisonUtil.equals(mLargeUrl, ((Image) obj).mLargeUrl);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL that equals compares; a null URL gives 0.
        return mLargeUrl != null ? mLargeUrl.hashCode() : 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLargeUrl);
    }
}
