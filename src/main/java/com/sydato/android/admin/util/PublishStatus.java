package com.sydato.android.admin.util;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a guide has changes that its attendees don't have yet.
 */
public class PublishStatus {

    public static final int UP_TO_DATE = 0;
    public static final int UPDATES_PENDING = 1;

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
