package com.sydato.android.rest.util;

import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.rest.model.AlbumPhoto;

public class ModelUtil {

    /**
     * The server id of a post, photo or album photo; -1 for anything else.
     */
    public static int getIdForObject(Object object) {
        if (object instanceof Posting) {
            return ((Posting) object).getId();
        } else if (object instanceof Photo) {
            return ((Photo) object).getId();
        } else if (object instanceof AlbumPhoto) {
            return ((AlbumPhoto) object).getId();
        }
        // Also reached for null, since instanceof is false for null.
        return -1;
    }
}
