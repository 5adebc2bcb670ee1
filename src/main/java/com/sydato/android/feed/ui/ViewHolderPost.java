/*
 * Binds a user post card: message with clickable tags, author details, relative time, photo and
 * upload state, and footer. When the post carries a local bitmap, an album id and no upload in
 * progress, configure dims the card and starts an upload. It records the post id in a shared
 * in-progress set so that later binds of the same post do not start another. A recycled local
 * bitmap is treated as a finished upload and restores full opacity.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.PhotoUtil;

public class ViewHolderPost extends RecyclerView.ViewHolder {

    public ViewHolderPost(View v) {
        super(v);
    }

    public static ViewHolderPost create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_post, parent, false);
        return new ViewHolderPost(view);
    }

    /**
     * The post is used without a null check.
     */
    public static void configure(RecyclerView.ViewHolder holder, final Post post) {

        final ProgressBar progressBar = (ProgressBar) holder.itemView.findViewById(R.id.uploadPhotoPostProgress);
        final Context context = holder.itemView.getContext();

        TextView postMessage = (TextView) holder.itemView.findViewById(R.id.postMessage);
        TextView postAuthorName = (TextView) holder.itemView.findViewById(R.id.postAuthorName);
        ImageView postAuthorPic = (ImageView) holder.itemView.findViewById(R.id.postAvatar);
        TextView postAuthorTitle =  (TextView) holder.itemView.findViewById(R.id.postAuthorTitle);

        // TextUtils.isEmpty is true for both null and empty text, and either case hides the
        // message.
        if (!TextUtils.isEmpty(post.getText())) {
            FeedViewHelper.setTextWithClickableTags(holder.itemView.getContext(), postMessage, post);
            postMessage.setVisibility(View.VISIBLE);
        } else {
            postMessage.setVisibility(View.GONE);
        }

        // With no author, the name, avatar and title views keep whatever they held before.
        if (post.getAuthor() != null) {
            postAuthorName.setText(post.getAuthor().getName(context));
            AccountUtil.setAvatarThumbnail(context, postAuthorPic,
                    post.getAuthor().getAvatar(), post.getAuthor().getFirstName(),
                    false);
            FeedViewHelper.setAppProfileText(post.getAuthor().getAppProfile(), postAuthorTitle);
        }

        ((TextView) holder.itemView.findViewById(R.id.postTime)).setText(DateUtil.getRelativeTimeSpanString(holder.itemView.getContext(), post.getCreatedAt()));

        ImageView postImage = (ImageView) holder.itemView.findViewById(R.id.postCommentImage);

        FeedViewHelper.setFeedCardPostPhotoandUploadStatus(holder, context, post, progressBar, postImage);

        TextView imageMsgText = (TextView) holder.itemView.findViewById(R.id.loadingImageText);

        ComponentButton retryButton = (ComponentButton) holder.itemView.findViewById(R.id.retryUploadButton);

        FeedViewHelper.configureFeedCardFooter(holder, post);

        // An upload starts only if the post has a local album id other than -1, a local bitmap,
        // and no entry in the in-progress set. The id is added to the set before beginPhotoUpload,
        // so rebinding the post while it uploads starts no second upload.
        if (post.getLocalAlbumId() != -1 && post.getLocalBitmap() != null &&
                !PhotoUtil.isIdInPhotoPostUploadProgressSet(post.getId())) {
            // While uploading, the image background is the secondary card colour at 20% alpha, and
            // the message and image are drawn at 40% opacity.
            postImage.setBackgroundColor(ColorUtil.adjustAlpha(context.getResources().getColor(R.color.card_icon_secondary), 0.2F));

            postMessage.setAlpha(0.4f);
            postImage.setAlpha(0.4f);
            PhotoPostUploaderTaskHelper photoPostUploader = new PhotoPostUploaderTaskHelper(context, post, post.getText(),
                    progressBar, postImage, imageMsgText, post.getLocalBitmap(), post.getLocalAlbumId(), retryButton, post.getTags(), post.getId());
            PhotoUtil.setIdToPhotoPostUploadProgressSet(post.getId());
            photoPostUploader.beginPhotoUpload();
        } else if (post.getLocalBitmap() != null && post.getLocalBitmap().isRecycled()) {
            progressBar.setVisibility(View.GONE);
            postMessage.setAlpha(1f);
            postImage.setAlpha(1f);
        }
    }
}
