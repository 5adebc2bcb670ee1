package com.sydato.android.util;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.guide.GuideMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo albums of the open guide are its "Photos" menu items; an item's url ends in its
 * album id, as in gb://guide/1/album/5.
 */
public class PhotoAlbumUtil {

    private static final String PURPOSE_PHOTOS = "Photos";

    public static List<Integer> getGuideAlbumIds(Context context) {
        List<Integer> albumIds = new ArrayList<>();
        List<GuideMenuItem> albums = GuideUtil.getMenuItemsWithPurpose(context, PURPOSE_PHOTOS);
        if (albums != null) {
            for (GuideMenuItem album : albums) {
                int albumId = getAlbumId(album);
                // Ids of zero or below, and items without a numeric id, are left out. Duplicate
                // ids stay.
                if (albumId > 0) {
                    albumIds.add(albumId);
                }
            }
        }
        return albumIds;
    }

    /**
     * Returns null when the guide has no album with this id.
     */
    public static GuideMenuItem getGuideAlbum(Context context, int albumId) {
        List<GuideMenuItem> albums = GuideUtil.getMenuItemsWithPurpose(context, PURPOSE_PHOTOS);
        if (albums != null) {
            for (GuideMenuItem album : albums) {
                // The first matching item wins. An albumId of -1 matches any item whose url gives
                // no id.
                if (getAlbumId(album) == albumId) {
                    return album;
                }
            }
        }
        return null;
    }

    private static int getAlbumId(GuideMenuItem album) {
        String lastSegment = album.getUrl() != null ? Uri.parse(album.getUrl()).getLastPathSegment() : null;
        try {
            // -1 for no segment, for text, and for numbers beyond int range.
            return lastSegment != null ? Integer.parseInt(lastSegment) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
