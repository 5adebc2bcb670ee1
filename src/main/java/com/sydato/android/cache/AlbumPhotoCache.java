/*
 * Stores the photos of one album in their own cache database, named after the album id and keyed
 * by photo id. updateCache replaces the whole contents with a given list. Before writing, it
 * stamps each photo with the album id and with its liked state from the current user's like cache.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.rest.model.AlbumPhoto;

import java.util.Iterator;
import java.util.List;

public class AlbumPhotoCache extends Cache {

    private static final String DB_NAME = "album_photos";

    private long mAlbumId;

    public AlbumPhotoCache(Context context, long albumId) {
        // For album 42 the database is "album_photos:42", and photo 7 is stored under
        // "album_photos:42:7".
        super(context, String.format("%s:%s", DB_NAME, albumId));
        mAlbumId = albumId;
    }

    public AlbumPhoto getPhoto(int photoId) {
        open();
        Object photo = read(String.format("%s:%s", mDbName, photoId), AlbumPhoto.class);
        // Releases the shared handle that read opened.
        close();
        if (photo != null && photo instanceof AlbumPhoto) {
            return (AlbumPhoto) photo;
        }
        return null;
    }

    public List<AlbumPhoto> getPhotos() {
        return readAll(AlbumPhoto.class);
    }

    public List<AlbumPhoto> getPhotoRow(int row) {
        List<AlbumPhoto> photos = getPhotos();
        if (photos != null) {
            Iterator<AlbumPhoto> it = photos.iterator();
            while (it.hasNext()) {
                AlbumPhoto photo = it.next();
                // Filters the freshly read list in place: null entries are kept, and photos in
                // other rows are removed.
                if (photo != null && !photo.getRowPosition().equals(row)) {
                    it.remove();
                }
            }
        }
        return photos;
    }

    @Override
    protected String generateKey(Object object) {
        AlbumPhoto photo = (AlbumPhoto) object;
        return String.format("%s", photo.getId());
    }

    public void updateCache(boolean updateTime) {
        // Rewrites the stored photos with a freshly computed liked flag and album id.
        updateCache(getPhotos(), updateTime);
    }

    public void updateCache(List<AlbumPhoto> album, boolean updateTime) {
        // A null or empty list leaves the stored photos and timestamp untouched.
        if (album == null || album.isEmpty()) {
            return;
        }

        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(mContext);
        for (AlbumPhoto photo : album) {
            if (photo != null) {
                // The cast keeps only the low 32 bits, so album ids must fit in an int.
                photo.setAlbumId((int) mAlbumId);
                if (likeCache != null) {
                    photo.setIsLiked(likeCache.isLiked(photo));
                }
            }
        }

        if (likeCache != null) {
            likeCache.close();
        }

        // deleteAll wipes the database, so the list passed in becomes its entire contents.
        deleteAll();
        write(album);
        if (updateTime) {
            updateLastTimeChecked();
        }
        close();
    }
}
