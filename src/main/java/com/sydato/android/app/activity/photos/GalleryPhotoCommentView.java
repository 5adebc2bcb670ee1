package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The comment count of a gallery photo, over the photo.
 */
public class GalleryPhotoCommentView extends PhotoCommentView {

    /**
     * Inflation from XML needs this two-argument constructor.
     */
    public GalleryPhotoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
