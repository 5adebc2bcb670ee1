/*
 * Shows one photo's heart and like count and toggles the like when the view is tapped. bind stores
 * the photo and draws its state; a tap hands the stored photo and both views to LikeUtil.like.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.LikeUtil;

/**
 * A gallery photo's heart and like count; a tap likes or unlikes the photo.
 */
public class GalleryPhotoLikeView extends LinearLayout implements View.OnClickListener {

    private ImageView mHeart;
    private TextView mCount;
    private AlbumPhoto mPhoto;

    public GalleryPhotoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeart = (ImageView) findViewById(R.id.photoLike);
        mCount = (TextView) findViewById(R.id.photoLikeCount);
        // The whole view is clickable, not only the heart.
        setOnClickListener(this);
    }

    /**
     * Must run before a tap, since onClick passes the stored photo.
     */
    public void bind(AlbumPhoto photo) {
        mPhoto = photo;
        LikeUtil.updateHeartDrawable(mHeart, photo);
        LikeUtil.setLikeCount(mCount, photo.getLikeCount());
    }

    @Override
    public void onClick(View view) {
        // The last argument is passed as false.
        LikeUtil.like(this, mPhoto, mHeart, mCount, false);
    }
}
