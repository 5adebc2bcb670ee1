/*
 * Adds an organizers' message to the Posting base: a title, a body and a scheduled send time, all
 * filled by Gson and kept as strings. Parceling writes the Posting fields first and then these
 * three in order, and the private Parcel constructor reads them back in the same order, so the two
 * methods must change together. The send time is parsed only when asked for.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.DateUtil;

import java.util.Date;

/**
 * A message that the guide's organizers sent to everyone, shown on the feed.
 */
public class AdminPost extends Posting {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("scheduled_send_time")
    private String mScheduledSendTime;

    public AdminPost() {}

    private AdminPost(Parcel in) {
        super(in);
        mTitle = in.readString();
        mMessage = in.readString();
        mScheduledSendTime = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public Date getScheduledSendTime() {
        // Parses the stored text on each call; no stored time gives null.
        return mScheduledSendTime != null ? DateUtil.parseIsoTimestamp(mScheduledSendTime) : null;
    }

    public static final Creator<AdminPost> CREATOR = new Creator<AdminPost>() {
        @Override
        public AdminPost createFromParcel(Parcel in) {
            return new AdminPost(in);
        }

        @Override
        public AdminPost[] newArray(int size) {
            return new AdminPost[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mTitle);
        out.writeString(mMessage);
        out.writeString(mScheduledSendTime);
    }
}
