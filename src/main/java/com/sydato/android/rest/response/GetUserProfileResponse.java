/*
 * Gson model that reads the "user" object of a profile response into a User.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.User;

public class GetUserProfileResponse {

    @SerializedName("user")
    private User mUser;

    public User getUser() {
        return mUser;
    }
}
