/*
 * Runs the screen-side steps of uploading a photo post and retrying it. The constructor stores the
 * post data and the views, registers with the default EventBus and binds the retry button to
 * beginPhotoUpload. beginPhotoUpload switches the views to a loading state and starts a
 * PhotoPostUploadTask, which is given this helper as an argument. handleError sets the views for
 * success or failure once the upload ends. loadImage either posts a FeedEvent for the new post or
 * loads its image into the post view with an animation.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.feed.misc.PhotoPostUploadTask;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.Event;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PhotoPostUploaderTaskHelper implements MessageListener {

    public static class Refresh extends Event {}

    private Context mContext;
    String mPostText;
    ProgressBar mUploadProgressBar;
    ComponentButton mRetryUploadButton;
    ImageView mPostImage;
    TextView mImageLoadingTextView;
    Bitmap mLocalBitmap;
    int mAlbumId = -1;
    Map<String, Tag> mTags;
    Post mOldPost;
    Integer mTempPostId;

    public PhotoPostUploaderTaskHelper(Context context, Post oldPost, String postText, ProgressBar progressBar, ImageView postImage,
                                       TextView imageLoadingText, Bitmap bitmap, int albumId, ComponentButton retryButton, Map<String, Tag> tags,
                                       Integer tempPostId) {
        mContext = context;
        mPostText = postText;
        mUploadProgressBar = progressBar;
        mLocalBitmap = bitmap;
        mAlbumId = albumId;
        mRetryUploadButton = retryButton;
        mTags = tags;
        mPostImage = postImage;
        mImageLoadingTextView = imageLoadingText;
        mTempPostId = tempPostId;
        mOldPost = oldPost;

        // With greenrobot EventBus registration, onEventMainThread receives each posted Refresh on
        // the main thread.
        EventBus.getDefault().register(this);

        loadEvents();

        // A retry runs the same upload again with the bitmap, text, album, tags and ids stored
        // here.
        mRetryUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginPhotoUpload();

            }
        });
    }

    public void onEventMainThread(Refresh event) {
        loadEvents();
    }

    @Override
    public void onMessage() {
        loadEvents();
    }

    private void loadEvents() {

    }

    public void beginPhotoUpload() {
        if (mRetryUploadButton.getVisibility() == View.VISIBLE) {
            mRetryUploadButton.setVisibility(View.GONE);
        }

        // The bar is set to indeterminate only when it was GONE, so a bar left INVISIBLE stays
        // hidden.
        if (mUploadProgressBar.getVisibility() == View.GONE) {
            mUploadProgressBar.setVisibility(View.VISIBLE);
            mUploadProgressBar.setIndeterminate(true);
        }

        if (mImageLoadingTextView.getVisibility() == View.GONE) {
            mImageLoadingTextView.setVisibility(View.VISIBLE);
            mImageLoadingTextView.setText(mContext.getString(R.string.LOADING_IMAGE));
        }

        // When GlobalsUtil.GUIDE is null, an empty product identifier is passed instead.
        new PhotoPostUploadTask(mContext, mUploadProgressBar,
                GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getProductIdentifier() : "", mAlbumId, mPostText, mLocalBitmap, this, mTags, mTempPostId, mOldPost).execute();
    }

    /**
     * Both outcomes come through here: success hides the retry button and the loading text, and
     * failure shows both with the failure message. When the progress bar is null, no view is
     * changed.
     */
    public void handleError(boolean success) {
        if (mUploadProgressBar != null) {
            mUploadProgressBar.setVisibility(View.GONE);

            mRetryUploadButton.setVisibility(success ? View.GONE : View.VISIBLE);
            mImageLoadingTextView.setVisibility(success ? View.GONE : View.VISIBLE);

            if (!success) {
                mImageLoadingTextView.setText(mContext.getString(R.string.IMAGE_UPLOAD_FAILURE));
            }

        }
    }

    public void loadImage(Post newPost) {

        // A post with no photo or no photo URL changes nothing.
        if (newPost == null || newPost.getPhoto() == null || newPost.getPhoto().getUrl() == null) {
            return;
        }

        // no visible image to animate, just publish the updated post
        if (mPostImage == null || mPostImage.getVisibility() != View.VISIBLE) {
            EventBus.getDefault().post(new FeedEvent(newPost, FeedEvent.EventType.UPDATED_POST, mTempPostId, mOldPost));
            return;
        }

        // INVISIBLE keeps the view's layout space while it is hidden, and alpha is reset to fully
        // opaque before the animated load starts.
        mPostImage.setVisibility(View.INVISIBLE);
        mPostImage.setAlpha(1.0f);

        // The temp id and old post go along, as in the FeedEvent branch above, so both paths carry
        // the same data for the updated post.
        PhotoUtil.loadPhotoWithAnimation(
                mContext,
                newPost.getPhoto().getImage().getLargeUrl(),
                PhotoUtil.getDarkImageBackgroundColor(mContext),
                mPostImage, newPost,
                mTempPostId,
                mOldPost);
    }
}
