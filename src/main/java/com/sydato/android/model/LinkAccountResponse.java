package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.UserAccount;

/**
 * The account that linking added to the user.
 */
public class LinkAccountResponse {

    @SerializedName("data")
    private UserAccount data;

    /**
     * Null when the answer had no "data" field.
     */
    public UserAccount getData() {
        return data;
    }
}
