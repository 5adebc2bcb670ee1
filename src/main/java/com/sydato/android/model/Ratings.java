package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ratings of an item, as the server answers a rating.
 */
public class Ratings {

    @SerializedName("average_rating")
    private float averageRating;

    /**
     * 0 when the answer had no "average_rating" field.
     */
    public float getAverageRating() {
        return averageRating;
    }
}
