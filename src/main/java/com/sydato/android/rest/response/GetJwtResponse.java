/*
 * Gson model holding the "jwt" string of a token response; it is null if the key is absent.
 */
package com.sydato.android.rest.response;

import com.google.gson.annotations.SerializedName;

public class GetJwtResponse {

    @SerializedName("jwt")
    private String mJwt;

    public String getJwt() {
        return mJwt;
    }
}
