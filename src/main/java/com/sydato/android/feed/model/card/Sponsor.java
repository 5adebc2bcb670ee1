/*
 * Extends Posting with a sponsor's card data: name, logo URL, image URL, title, text and link URL,
 * each a string that Gson maps from its JSON key and that its getter returns as stored. It travels
 * as a Parcelable: writeToParcel writes the Posting part and then the six strings, and CREATOR's
 * private constructor reads them back.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A sponsor's post on the feed: its name and logo, an image, a title and text, and a link.
 */
public class Sponsor extends Posting {

    @SerializedName("name")
    private String mName;

    @SerializedName("logo_url")
    private String mLogoUrl;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("text")
    private String mText;

    @SerializedName("url")
    private String mUrl;

    public Sponsor() {}

    private Sponsor(Parcel in) {
        // The base class reads its part first because writeToParcel has super write before the six
        // strings; a new field has to go in at the same place in both methods.
        super(in);
        mName = in.readString();
        mLogoUrl = in.readString();
        mImageUrl = in.readString();
        mTitle = in.readString();
        mText = in.readString();
        mUrl = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getUrl() {
        return mUrl;
    }

    public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mName);
        out.writeString(mLogoUrl);
        out.writeString(mImageUrl);
        out.writeString(mTitle);
        out.writeString(mText);
        out.writeString(mUrl);
    }
}
