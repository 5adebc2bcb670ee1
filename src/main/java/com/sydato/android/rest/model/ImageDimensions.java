/*
 * Holds an integer width and height read from JSON, compares them by value and can be passed as a
 * Parcel.
 */
package com.sydato.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageDimensions implements Parcelable {

    @SerializedName("width")
    private int mWidth;

    @SerializedName("height")
    private int mHeight;

    public ImageDimensions() {}

    public ImageDimensions(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when both width and height match.
        return obj instanceof ImageDimensions && ((ImageDimensions) obj).mWidth == mWidth
                && ((ImageDimensions) obj).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        // Combines both sides so that equal objects hash equally; for example 640 by 480 gives
        // 640*31+480 = 20320.
        return mWidth * 31 + mHeight;
    }

    public static final Creator<ImageDimensions> CREATOR = new Creator<ImageDimensions>() {
        @Override
        public ImageDimensions createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes the width,
            // matching the write order.
            return new ImageDimensions(in.readInt(), in.readInt());
        }

        @Override
        public ImageDimensions[] newArray(int size) {
            return new ImageDimensions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
}
