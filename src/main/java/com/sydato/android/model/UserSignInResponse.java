package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.User;

/**
 * The older API's answer to a sign-up: the new session's token and the user.
 */
public class UserSignInResponse {

    public static class Data {

        /**
         * Gson fills these from the JSON; fields missing there stay null.
         */
        @SerializedName("jwt")
        private String jwt;

        @SerializedName("user")
        private User user;

        public String getJwt() {
            return jwt;
        }

        public User getUser() {
            return user;
        }
    }

    @SerializedName("data")
    private Data data;

    /**
     * Null when the answer held no "data" object.
     */
    public Data getData() {
        return data;
    }
}
