package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list: its items and the addresses of the pages before and after it, if any.
 */
public class PaginatedResponse<T> {

    /**
     * Null when the JSON names no such page; check before following it.
     */
    @SerializedName("next")
    private String mNext;

    @SerializedName("previous")
    private String mPrevious;

    /**
     * Null if the key is absent.
     */
    @SerializedName("results")
    private List<T> mResults;

    public String getNext() {
        return mNext;
    }

    public String getPrevious() {
        return mPrevious;
    }

    public List<T> getResults() {
        return mResults;
    }
}
