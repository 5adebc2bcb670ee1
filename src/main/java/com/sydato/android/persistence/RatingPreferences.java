package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ratings the user gave, by kind of item and id; 0 for an item not rated.
 */
public class RatingPreferences {

    private final SharedPreferences preferences;

    RatingPreferences(Context context) {
        preferences = context.getSharedPreferences("ratings", Context.MODE_PRIVATE);
    }

    public int getUserRating(String type, long id) {
        // The key joins kind and id; for example, kind session and id 5 give session:5.
        return preferences.getInt(type + ":" + id, 0);
    }

    public void setUserRating(String type, long id, int rating) {
        // apply writes in the background, but the rating reads back at once.
        preferences.edit().putInt(type + ":" + id, rating).apply();
    }
}
