/*
 * Binds one album photo into a gallery page. The constructor looks up the child views of the
 * inflated item layout, and showPhoto stores the photo, hands it to the caption, profile, like and
 * comment views, and has Picasso load the image into the target field. When the bitmap arrives,
 * the target shows it, hides the loading view and only then wires the overflow menu, so the menu
 * does nothing until an image has loaded. A single tap on the zoomable image toggles the caption,
 * footer and both gradients together, so they are either all shown or all hidden.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.component.ExpandableTextView;
import com.sydato.android.feed.ui.FeedViewHelper;
import com.sydato.android.rest.model.AlbumPhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class GalleryPhotoView {

    private final Context context;
    private final View loadingView;
    private final LinearLayout textContainer;
    private final RelativeLayout footerContainer;
    private final View topGradient;
    private final View bottomGradient;
    private final ExpandableTextView captionView;
    private final GalleryUserProfileView profileView;
    private final GalleryPhotoLikeView photoLikeView;
    private final GalleryPhotoCommentView photoCommentView;
    private final ImageViewTouch photoView;
    private ImageView photoOverFlowMenuView;

    private Bitmap mBitmap;
    private long albumId;
    private AlbumPhoto photo;
    private boolean isUserInGallery;

    public GalleryPhotoView(View galleryPhotoItemView, long albumId) {
        this.context = galleryPhotoItemView.getContext();
        loadingView = galleryPhotoItemView.findViewById(R.id.loadingGalleryPhoto);
        textContainer = (LinearLayout) galleryPhotoItemView.findViewById(R.id.textContainer);
        footerContainer = (RelativeLayout) galleryPhotoItemView.findViewById(R.id.footerContainer);
        topGradient = galleryPhotoItemView.findViewById(R.id.topGradient);
        bottomGradient = galleryPhotoItemView.findViewById(R.id.bottomGradient);
        captionView = (ExpandableTextView) galleryPhotoItemView.findViewById(R.id.captionTextView);
        profileView = (GalleryUserProfileView) galleryPhotoItemView.findViewById(R.id.userProfile);
        photoLikeView = (GalleryPhotoLikeView) galleryPhotoItemView.findViewById(R.id.likeContainer);
        photoCommentView = (GalleryPhotoCommentView) galleryPhotoItemView.findViewById(R.id.commentContainer);

        photoView = (ImageViewTouch) galleryPhotoItemView.findViewById(R.id.photo_view);
        // The listener is a field initializer, and those run before the constructor body, so it
        // already exists when it is registered here.
        photoView.setSingleTapListener(photoTapListener);

        photoOverFlowMenuView = (ImageView) galleryPhotoItemView.findViewById(R.id.photoOverflowMenuIcon);
        this.albumId = albumId;
    }

    /**
     * A null photo still replaces the stored one, but the views keep showing whatever was bound
     * before. The isUserInGallery flag goes to the overflow listener.
     */
    public void showPhoto(final AlbumPhoto photo, boolean isUserInGallery) {
        this.photo = photo;
        this.isUserInGallery = isUserInGallery;
        if (photo != null) {
            // The image arrives later through target, and the overflow menu stays unwired until
            // then.
            loadPhoto(photo.getUrl());
            showCaption(photo);
            profileView.bind(photo);
            photoLikeView.bind(photo);
            photoCommentView.bind(photo);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void loadPhoto(String url) {
        if (url != null && context != null) {
            // Picasso holds targets only weakly, which is why target is a field of this object
            // rather than a local that could be collected before the load finishes.
            Picasso.with(context.getApplicationContext()).load(url).into(target);
        }
    }

    private void showCaption(AlbumPhoto photo) {
        if (TextUtils.isEmpty(photo.getCaption())) {
            captionView.setVisibility(View.GONE);
        } else {
            captionView.setVisibility(View.VISIBLE);
            // A null or empty tag list falls back to plain text, so the clickable-tag helper runs
            // only when the photo has at least one tag.
            if (photo.getTags() != null && !photo.getTags().isEmpty()) {
                FeedViewHelper.setTextWithClickableTags(context, captionView, photo);
            } else {
                captionView.setText(photo.getCaption());
            }
        }
    }

    private ImageViewTouch.OnImageViewTouchSingleTapListener photoTapListener = new ImageViewTouch.OnImageViewTouchSingleTapListener() {
        @Override
        public void onSingleTapConfirmed() {
            // The four overlay views are always switched together, so checking textContainer is
            // enough. INVISIBLE rather than GONE keeps their space in the layout.
            if (textContainer.getVisibility() == View.VISIBLE) {
                // One Animation object is shared by all four views so they fade in step.
                Animation fadeOUt = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                textContainer.setAnimation(fadeOUt);
                footerContainer.setAnimation(fadeOUt);
                topGradient.setAnimation(fadeOUt);
                bottomGradient.setAnimation(fadeOUt);

                textContainer.setVisibility(View.INVISIBLE);
                footerContainer.setVisibility(View.INVISIBLE);
                topGradient.setVisibility(View.INVISIBLE);
                bottomGradient.setVisibility(View.INVISIBLE);

            } else {
                Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                textContainer.setAnimation(fadeIn);
                footerContainer.setAnimation(fadeIn);
                topGradient.setAnimation(fadeIn);
                bottomGradient.setAnimation(fadeIn);

                textContainer.setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.VISIBLE);
                topGradient.setVisibility(View.VISIBLE);
                bottomGradient.setVisibility(View.VISIBLE);

            }
        }
    };

    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The bitmap is kept so getBitmap and the overflow menu's download action use the
            // image currently shown.
            mBitmap = bitmap;
            photoView.setImageBitmap(bitmap);

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // This is the popup's horizontal offset: the icon's intrinsic width plus its left
            // padding. For example, a 48 px icon with 12 px padding gives 60. Because the listener
            // is told to subtract the popup width, a 200 px popup ends up at an offset of -140.
            int paddingStart = photoOverFlowMenuView.getDrawable().getIntrinsicWidth()
                            + photoOverFlowMenuView.getPaddingLeft();

            // A new listener is built on each load and takes photo and isUserInGallery as they are
            // at callback time, so the menu acts on the photo from the most recent showPhoto call.
            photoOverFlowMenuView.setOnClickListener(
                new OnPhotoOverFlowSelectedListener(context, photo,
                        paddingStart,
                        (int) context.getResources().getDimension(R.dimen.photo_post_offset_y), mBitmap, true, isUserInGallery));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load drops any bitmap kept from an earlier load; Picasso owns that bitmap,
            // so it is left for Picasso to recycle.
            mBitmap = null;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {}
    };
}
