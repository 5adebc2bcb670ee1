package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The guide in which a connection or invitation was made.
 */
public class ConnectionGuide {

    /**
     * The id arrives as a string here, while InvitationPayload sends a guide id as a number.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
