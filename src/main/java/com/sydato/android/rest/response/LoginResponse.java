/*
 * Gson fills both fields from the "jwt" and "user" keys; either one stays null when its key is
 * missing.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.User;

/**
 * A signed-in session: its token and the user.
 */
public class LoginResponse {

    @SerializedName("jwt")
    private String mJwt;

    @SerializedName("user")
    private User mUser;

    public String getJwt() {
        return mJwt;
    }

    public User getUser() {
        return mUser;
    }
}
