package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * A report of offensive content, in the guide where it was seen.
 */
public class ReportPayload {

    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    /**
     * The body names only the guide; nothing here names the reported content.
     */
    public ReportPayload(String productIdentifier) {
        mProductIdentifier = productIdentifier;
    }
}
