package com.sydato.android.admin.sessions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.TranslatableField;

import java.util.ArrayList;
import java.util.List;

/**
 * A session of a guide as its organizers edit it. Every field may be null, so that a change holds
 * only the fields that changed.
 */
public class Session implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private TranslatableField name;

    @SerializedName("all_day")
    private Boolean allDay;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("description_html")
    private TranslatableField descriptionHtml;

    @SerializedName("locations")
    private List<Integer> locations;

    public Session() {
    }

    private Session(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = (TranslatableField) in.readSerializable();
        allDay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        startTime = in.readString();
        endTime = in.readString();
        descriptionHtml = (TranslatableField) in.readSerializable();
        if (in.readInt() != 0) {
            locations = new ArrayList<>();
            in.readList(locations, Integer.class.getClassLoader());
        }
    }

    public Integer getId() {
        return id;
    }

    public TranslatableField getName() {
        return name;
    }

    public void setName(TranslatableField name) {
        this.name = name;
    }

    public boolean isAllDay() {
        return allDay != null && allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public TranslatableField getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(TranslatableField descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public List<Integer> getLocations() {
        return locations;
    }

    public void setLocations(List<Integer> locations) {
        this.locations = locations;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(id);
        out.writeSerializable(name);
        out.writeValue(allDay);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeSerializable(descriptionHtml);
        out.writeInt(locations != null ? 1 : 0);
        if (locations != null) {
            out.writeList(locations);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
