package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The card of the attendees who checked in last, newest first.
 */
public class LatestCheckIn extends FeedCard {

    /**
     * Null, not empty, when the JSON has no "attendances" array.
     */
    @SerializedName("attendances")
    private List<Attendance> mAttendanceList;

    public List<Attendance> getAttendanceList() {
        return mAttendanceList;
    }

    public void setAttendanceList(List<Attendance> attendanceList) {
        mAttendanceList = attendanceList;
    }
}
