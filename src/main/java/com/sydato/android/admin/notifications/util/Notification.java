package com.sydato.android.admin.notifications.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message from a guide's organizers to its attendees, sent at its scheduled time.
 */
public class Notification implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("guide")
    private long guide;

    @SerializedName("inbox")
    private int inbox;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("scheduled_send_time")
    private String scheduledSendTime;

    @SerializedName("sent")
    private boolean sent;

    public Notification(long guide, int inbox, String title, String message, String scheduledSendTime) {
        this.guide = guide;
        this.inbox = inbox;
        this.title = title;
        this.message = message;
        this.scheduledSendTime = scheduledSendTime;
    }

    private Notification(Parcel in) {
        id = in.readInt();
        guide = in.readLong();
        inbox = in.readInt();
        title = in.readString();
        message = in.readString();
        scheduledSendTime = in.readString();
        sent = in.readInt() != 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getScheduledSendTime() {
        return scheduledSendTime;
    }

    public boolean isSent() {
        return sent;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeLong(guide);
        out.writeInt(inbox);
        out.writeString(title);
        out.writeString(message);
        out.writeString(scheduledSendTime);
        out.writeInt(sent ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
