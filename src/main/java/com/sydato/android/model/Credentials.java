package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a provider's sign-in gives: the access token and its secret, and the account's name there.
 */
public class Credentials {

    /**
     * Final and without getters; the SerializedName keys give the JSON field names.
     */
    @SerializedName("access_token")
    private final String token;

    @SerializedName("access_token_secret")
    private final String secret;

    @SerializedName("screen_name")
    private final String screenName;

    public Credentials(String token, String secret, String screenName) {
        this.token = token;
        this.secret = secret;
        this.screenName = screenName;
    }
}
