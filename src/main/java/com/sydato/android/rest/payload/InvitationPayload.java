package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * An invitation to connect, to the user with the given legacy id, from within a guide.
 */
public class InvitationPayload {

    /**
     * The invitee goes by its legacy string id, while the guide goes by a number.
     */
    @SerializedName("invitee")
    private final String mInviteeIdLegacy;

    @SerializedName("guide")
    private final long mGuideId;

    public InvitationPayload(String inviteeIdLegacy, long guideId) {
        mInviteeIdLegacy = inviteeIdLegacy;
        mGuideId = guideId;
    }
}
