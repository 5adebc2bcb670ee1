/*
 * Shows a comment count for an album photo and opens the photo's detail screen when the count or
 * icon is tapped. bind stores the photo, shows the plain comment label at once and asks the feed
 * API for the photo's comments. The callback then shows either the plural count with the filled
 * icon or the plain label with the empty icon. Child views are wired in onFinishInflate, which
 * must run before bind, or the callback has no views to update.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import java.util.List;

import retrofit2.Response;

public class PhotoCommentView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public ImageView commentImage;
    public TextView photoCommentCount;

    protected AlbumPhoto albumPhoto;

    private RestClient mClient;

    public PhotoCommentView(Context context) {
        super(context);
    }

    public PhotoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the number of returned comments is used, and the list is not kept. A body of any other
     * type shows an error toast and leaves the label as bind set it.
     */
    protected RestClient.RestCallback mGetCommentsCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            if (response.body() != null && response.body() instanceof GetCommentsResponse) {
                final List<Comment> comments = ((GetCommentsResponse) response.body()).getComments();
                updateComments(comments.size());
            } else {
                ToastUtil.showToastBottom(getContext(), R.string.ERROR);
            }
        }

        @Override
        public void onFailure(Response<Object> response) {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            commentImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_empty_light));

            // Both failure paths reset to the empty-comment state before handing the message to
            // the client's failure handling.
            mClient.onApiCallFailure(getContext(), response.message());
        }
        @Override
        public void onFailure(Throwable t) {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            commentImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_empty_light));

            mClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    public void bind(AlbumPhoto albumPhoto) {
        this.albumPhoto = albumPhoto;
        if (albumPhoto != null) {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));

            // A fresh client is made on each bind and kept in mClient, where the failure callbacks
            // reach it.
            mClient = new RestClient();
            // The request carries the current guide's product identifier, the content-type key for
            // album photos and the photo id.
            mClient.requestAsync(FeedApi.class, "getComments",
                    mGetCommentsCallback,
                    GlobalsUtil.GUIDE.getProductIdentifier(),
                    NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO),
                    albumPhoto.getId());
        }
    }

    public void updateComments(int count) {
        // For example, 3 comments selects the plural string with 3 as its argument and the filled
        // icon, while 0 shows the plain label and the empty icon.
        if (count > 0) {
            photoCommentCount.setText(getResources().getQuantityString(R.plurals.COMMENTS, count, count));
            commentImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_comment_light));
        } else {
            photoCommentCount.setText(getContext().getString(R.string.COMMENT));
            commentImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_empty_light));
        }
    }

    @Override
    public void onClick(View v) {
        // A tap before bind, or after binding null, does nothing.
        if (albumPhoto != null) {
            FeedUtil.openPostDetail(albumPhoto, v.getContext(), false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Alpha is 128 while the finger is down and 255 on any other action. Returning false lets
        // the view's own click handling run, so onClick still fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView) v).setAlpha(128);
        } else {
            ((ImageView) v).setAlpha(255);
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoCommentCount = (TextView) findViewById(R.id.photoCommentCount);
        commentImage = (ImageView) findViewById(R.id.photoComment);
        photoCommentCount.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        // dims the icon while it is pressed
        commentImage.setOnTouchListener(this);
        commentImage.setContentDescription(getResources().getString(R.string.COMMENT));
    }
}
