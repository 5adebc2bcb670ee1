package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.Photo;

import java.util.List;

/**
 * A card of photos from the guide's albums: the most recent or the most popular.
 */
public class Photos extends FeedCard {

    /**
     * Null, not empty, when the card's JSON has no "photos" array.
     */
    @SerializedName("photos")
    private List<Photo> mPhotos;

    public List<Photo> getPhotos() {
        return mPhotos;
    }
}
