package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * New sign-in credentials for the user's own account: an email and, when it changes, a password.
 */
public class ChangeCredentialsPayload {

    @SerializedName("email")
    private final String mEmail;

    /**
     * With Gson's default settings, a null password is left out of the JSON entirely.
     */
    @SerializedName("password")
    private final String mPassword;

    public ChangeCredentialsPayload(String email, String password) {
        mEmail = email;
        mPassword = password;
    }
}
