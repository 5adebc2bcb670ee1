/*
 * Holds a photo's caption text under the JSON key "en", as Gson fills it, and moves it between
 * Android components as a Parcelable: writeToParcel writes that one string and CREATOR rebuilds
 * the object through the private Parcel constructor. Equality and the hash rest on that string
 * alone.
 */
package com.sydato.android.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;

/**
 * A photo's caption, by language.
 */
public class Caption implements Parcelable {

    @SerializedName("en")
    private String mEnglish;

    public Caption() {}

    private Caption(Parcel in) {
        mEnglish = in.readString();
    }

    public String getEnglish() {
        return mEnglish;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Caption && ComparisonUtil.equals(mEnglish, ((Caption) obj).mEnglish);
    }

    @Override
    public int hashCode() {
        // Hashes only the field that equals compares, so equal captions get equal hashes; a
        // missing text gives 0.
        return mEnglish != null ? mEnglish.hashCode() : 0;
    }

    public static final Creator<Caption> CREATOR = new Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        @Override
        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEnglish);
    }
}
