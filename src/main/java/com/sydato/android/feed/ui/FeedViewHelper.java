/*
 * Binds feed card models into list row views, and because rows are recycled it resets visibility,
 * listeners and alpha on each bind instead of relying on a fresh layout. setFeedCardContent places
 * the image and body text, then hands the text to setTextWithClickableTags, which appends session
 * tag spans through addTagsToTheText and getClickableSpanSession. configureFeedCardFooter fills
 * like and comment counts and wires taps, and setFeedCardPostPhotoandUploadStatus shows a remote
 * photo or a local upload state. No state is kept here; the methods read globals in GlobalsUtil,
 * the like cache and the photo upload progress set.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebViewActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.component.ExpandableTextView;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.AppProfile;
import com.sydato.android.ui.view.ClickableMovementMethod;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.GuideUtil;
import com.sydato.android.util.LikeUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Stateless helper; each static method takes the views to fill plus the model, and a method that
 * gets a null view or model returns without touching anything.
 */
public class FeedViewHelper {

    /**
     * Passes null for picture, link title and link, so the card always takes the no-link layout
     * with text at the bottom.
     */
    public static void setFeedCardContent(View viewToLink, FeedCard feedCard) {
        setFeedCardContent(viewToLink, feedCard, null, null, null);
    }

    /**
     * Adds a picture but no link, so the text still goes to the bottom view.
     */
    public static void setFeedCardContent(View viewToLink, final FeedCard feedCard, final String pictureURL) {
        setFeedCardContent(viewToLink, feedCard, pictureURL, null, null);
    }


    /**
     * Chooses between two layouts of the same row: a non-empty linkURL on FeedCard content puts
     * the text on top above a link preview, and anything else puts it at the bottom. cardContent
     * may also be an AlbumPhoto, which setTextWithClickableTags turns into its caption.
     */
    public static void setFeedCardContent(View viewToLink, final Object cardContent, final String pictureURL, final String linkTitle,
                                          final String linkURL) {

        // With no view or no context nothing is bound and the row keeps what it showed before.
        if (viewToLink == null || viewToLink.getContext() == null) {
            return;
        }

        Context context = viewToLink.getContext();

        // The image is set before the branch, so both layouts get it.
        ViewUtils.setImage(cardContent, viewToLink, pictureURL, R.id.feedCardImage, true, null);

        // make URL link
        if (!TextUtils.isEmpty(linkURL) && cardContent instanceof FeedCard) {

            // In the link layout the body goes in the top text view so the preview can sit under
            // it.
            setTextWithClickableTags(context, (TextView) viewToLink.findViewById(R.id.feedCardTextTop), (FeedCard) cardContent);
            viewToLink.findViewById(R.id.feedCardTextTop).setVisibility(View.VISIBLE);
            viewToLink.findViewById(R.id.feedCardTextBottom).setVisibility(View.GONE);

            ViewUtils.setText(viewToLink, linkTitle, R.id.feedCardWebsiteTitle, true);
            ViewUtils.setText(viewToLink, linkURL, R.id.feedCardLink, true);

            View containerView = viewToLink.findViewById(R.id.feedCardImageLinkContainer);

            // The rounded background and margins inset the preview inside the card. The cast
            // assumes the container's parent is a LinearLayout. For a margin of 15 px, left and
            // right become 15 and bottom becomes 7 by integer division.
            containerView.setBackgroundDrawable(viewToLink.getResources().getDrawable(R.drawable.feed_rounded_corner_photo));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerView.getLayoutParams();
            int margin = (int) viewToLink.getResources().getDimension(R.dimen.feed_item_margin);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.bottomMargin = margin / 2;
            containerView.setPadding(containerView.getPaddingLeft(), containerView.getPaddingTop(), containerView.getPaddingRight(),
                    (int) viewToLink.getResources().getDimension(R.dimen.feed_item_padding_half));

            // Tapping the preview opens WebViewActivity with extras "url" and "title"; the title
            // may be null when the overloads above were not used.
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webViewIntent = new Intent(v.getContext(), WebViewActivity.class);
                    webViewIntent.putExtra("url", linkURL);
                    webViewIntent.putExtra("title", linkTitle);
                    v.getContext().startActivity(webViewIntent);
                }
            });

        } else {

            // Hides the top text, website title and link views that the link layout may have
            // shown.
            viewToLink.findViewById(R.id.feedCardTextTop).setVisibility(View.GONE);
            viewToLink.findViewById(R.id.feedCardWebsiteTitle).setVisibility(View.GONE);
            viewToLink.findViewById(R.id.feedCardLink).setVisibility(View.GONE);
            // A recycled row drops the text placement and link of a card it showed before.
            viewToLink.findViewById(R.id.feedCardTextBottom).setVisibility(View.VISIBLE);
            // Clears the preview tap so it cannot open a link left from an earlier bind.
            viewToLink.findViewById(R.id.feedCardImageLinkContainer).setOnClickListener(null);

            // In the no-link layout the body goes in the bottom text view.
            setTextWithClickableTags(context, (TextView) viewToLink.findViewById(R.id.feedCardTextBottom), cardContent);

        }

    }

    /**
     * Works out the upload and photo flags first, then fills the footer counts and icons, and
     * finally sets the tap handlers, which depend on those flags.
     */
    public static void configureFeedCardFooter(final RecyclerView.ViewHolder holder, final FeedCard cardObject) {
        if (holder == null || holder.itemView == null || cardObject == null) {
            return;
        }

        // set up for upload animation
        final boolean isPhotoPost = cardObject instanceof Post && ((Post) cardObject).getPhoto() != null && !TextUtils.isEmpty(((Post) cardObject).getPhoto().getUrl());
        // Counts as uploading only for a Post with a local album id other than -1, a local bitmap,
        // and an id not in PhotoUtil's upload progress set.
        boolean isUploading = cardObject instanceof Post && ((Post) cardObject).getLocalAlbumId() != -1
                && ((Post) cardObject).getLocalBitmap() != null && !PhotoUtil.isIdInPhotoPostUploadProgressSet(((Post) cardObject).getId());

        // configure footer icons
        ImageView heartIcon = (ImageView) holder.itemView.findViewById(R.id.feedCardHeartIcon);
        // These defaults stay for cards that are not a Posting, so the heart is drawn in the
        // secondary color, the count is 0 and the label reads the singular COMMENT string.
        boolean isLiked = false;
        int likeCount = 0;
        int commentCount = 0;

        if (cardObject instanceof Posting) {
            Posting post = (Posting) cardObject;

            commentCount = post.getCommentCount();
            likeCount = post.getLikeCount();

            // Without a like cache for the current user, the raw counts from the model are used
            // and the liked state stays false.
            if (LikeCache.getLikeCacheForCurrentUser(holder.itemView.getContext()) != null) {

                isLiked = LikeUtil.isLiked(holder.itemView.getContext(), post);
                // A photo post takes its like count from LikeUtil by album and photo id, not from
                // the post. The cast to Post cannot fail because isPhotoPost already requires a
                // Post.
                likeCount = isPhotoPost ? LikeUtil.getLikeCountForPhoto(holder.itemView.getContext(),
                        ((Post) post).getPhoto().getAlbumId(), ((Post) post).getPhoto().getId()) : post.getLikeCount();
                commentCount = post.getCommentCount();

                // The avatar row is dimmed to 0.4 with no tap while uploading; otherwise it is
                // fully opaque and opens the author's public profile.
                if (cardObject instanceof Post) {

                    final Post postObj = (Post) cardObject;
                    View avatarRow = holder.itemView.findViewById(R.id.postAvatarRow);

                    if (isUploading) {
                        avatarRow.setAlpha(0.4f);
                        avatarRow.setOnClickListener(null);
                    } else {
                        avatarRow.setAlpha(1.0f);
                        avatarRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicProfileActivity.start(v.getContext(), postObj.getAuthor());
                            }
                        });
                    }

                }
            }


        }

        View containerView = holder.itemView.findViewById(R.id.feedCardFooter);

        // setup like stuff
        heartIcon.setImageDrawable(DrawableUtil.tint(holder.itemView.getContext(), R.drawable.ic_feed_heart, isLiked ? R.color.card_icon_primary : R.color.card_icon_secondary));
        TextView feedCardHeartText = (TextView) holder.itemView.findViewById(R.id.feedCardHeartText);
        Resources resources = heartIcon.getResources();

        // LikeUtil writes the count chosen above into the heart text.
        LikeUtil.setLikeCount(feedCardHeartText, likeCount);

        // setup comment
        ImageView feedCardCommentIcon = (ImageView) holder.itemView.findViewById(R.id.feedCardCommentIcon);

        // When user posting is disabled, the comment icon and comment text are both hidden.
        if (FeedUtil.isUserPostingDisabled()) {
            feedCardCommentIcon.setVisibility(View.GONE);
        } else {
            feedCardCommentIcon.setVisibility(View.VISIBLE);
        }

        TextView commentTextView = (TextView) holder.itemView.findViewById(R.id.feedCardCommentText);

        // A count of 3 gives the COMMENTS plural for 3, while 0 or less shows the plain COMMENT
        // label.
        if (commentCount > 0) {
            commentTextView.setText(resources.getQuantityString(R.plurals.COMMENTS, commentCount, commentCount));
        } else {
            commentTextView.setText(resources.getString(R.string.COMMENT));
        }

        commentTextView.setVisibility(FeedUtil.isUserPostingDisabled() ? View.GONE : View.VISIBLE);

        // setup onclick listeners
        View feedCardCommentContainer = holder.itemView.findViewById(R.id.feedCardCommentContainer);
        View feedCardLikeContainer = holder.itemView.findViewById(R.id.feedCardLikeContainer);

        // While uploading, the footer is dimmed to 0.4 and every tap on the row is removed so the
        // unfinished post cannot be liked or opened.
        if (isUploading) {
            containerView.setAlpha(0.4f);
            // A recycled row drops the listeners of a card it showed before.
            feedCardLikeContainer.setOnClickListener(null);
            feedCardCommentContainer.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            containerView.setAlpha(1.0f);
            // The icon and text are looked up inside the clicked like container for the animation.
            // A photo post likes its Photo, and any other card likes the card itself.
            feedCardLikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get the icon in order to show the animation
                    ImageView heartIcon = (ImageView) v.findViewById(R.id.feedCardHeartIcon);
                    TextView heartTextView = (TextView) v.findViewById(R.id.feedCardHeartText);
                    LikeUtil.like(v, isPhotoPost ? ((Post) cardObject).getPhoto() : cardObject, heartIcon, heartTextView, false);
                }
            });

            // The comment tap and the row tap both track VIEW_POST_DETAIL with -1 and open the
            // post detail; they differ only in the boolean passed to openPostDetail, true here and
            // false for the row.
            feedCardCommentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    FeedUtil.trackCardInteraction(cardObject.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_POST_DETAIL, -1);
                    FeedUtil.openPostDetail(cardObject, clickedView.getContext(), true);
                }
            });

            // show copy pop up
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press so the row's click does not also fire
                // after the COPY event is posted.
                @Override
                public boolean onLongClick(View v) {
                    EventBus.getDefault().post(new FeedEvent(cardObject, FeedEvent.EventType.COPY));
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    FeedUtil.trackCardInteraction(cardObject.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_POST_DETAIL, -1);
                    FeedUtil.openPostDetail(cardObject, clickedView.getContext(), false);
                }
            });
        }

        // Only Posting cards get the overflow menu handler.
        if (cardObject instanceof Posting) {
            // add on click listener for threedot overflow
            ImageView threeDotOverflowView = (ImageView) holder.itemView.findViewById(R.id.feedCardOverflowIcon);

            // The menu's x offset is the icon's intrinsic width plus its left padding, for example
            // 24 + 8 = 32 px; the icon must have a drawable set. The y offset comes from a
            // dimension truncated to int.
            int overFlowViewWidth = threeDotOverflowView.getDrawable().getIntrinsicWidth() + threeDotOverflowView.getPaddingLeft();

            // While uploading, no overflow listener is set, and one a recycled row had is dropped.
            if (!isUploading) {
                threeDotOverflowView.setOnClickListener(new OnPostOverFlowSelectedListener(threeDotOverflowView.getContext(),
                        (Posting) cardObject, overFlowViewWidth, (int) (threeDotOverflowView.getContext().getResources()
                        .getDimension(R.dimen.feed_post_overflow_menu_offset_y)), true));
            } else {
                threeDotOverflowView.setOnClickListener(null);
            }
        }
    }

    /**
     * Shows "position, company" under a user's name; for example position "Engineer" and company
     * "Research" give "Engineer, Research", and company alone gives "Research".
     */
    public static void setAppProfileText(AppProfile appProfile, TextView userPositionInfo) {
        if (userPositionInfo == null) {
            return;
        }

        // Hidden first so a recycled view ends hidden when the profile is null or both fields are
        // empty.
        userPositionInfo.setVisibility(View.GONE);
        if (appProfile != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(appProfile.getPosition())) {
                stringBuilder.append(appProfile.getPosition());
            }
            if (!TextUtils.isEmpty(appProfile.getCompany())) {
                if (!TextUtils.isEmpty(appProfile.getPosition())) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(appProfile.getCompany());
            }
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                userPositionInfo.setText(stringBuilder.toString());
                userPositionInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the body by type: Post uses its text, AdminPost its message, a Sponsor that is also a
     * Posting its text, and AlbumPhoto its caption. Any other object gives a null body.
     */
    public static void setTextWithClickableTags(Context context, View viewToLink, Object cardObject) {
        if (context == null || viewToLink == null || cardObject == null) {
            return;
        }

        String body = null;
        AlbumPhoto albumPhoto = null;
        Posting postingObj = null;

        if (cardObject instanceof FeedCard && cardObject instanceof Posting) {
            postingObj = (Posting) cardObject;
            if (postingObj instanceof Post) {
                body = ((Post) postingObj).getText();
            } else if (postingObj instanceof AdminPost) {
                body = ((AdminPost) postingObj).getMessage();
            } else if (cardObject instanceof Sponsor) {
                body = ((Sponsor) cardObject).getText();
            }
        } else if (cardObject instanceof AlbumPhoto) {
            albumPhoto = (AlbumPhoto) cardObject;
            body = albumPhoto.getCaption();
        }

        if (TextUtils.isEmpty(body)) {
            // Any text view is cleared, whatever class the inflater made it.
            if (viewToLink instanceof TextView) {
                ((TextView) viewToLink).setText("");
            }
            return;
        }

        // The body is copied first, and any tag spans are appended after it rather than placed
        // inside it.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(body);

        // Posting tags take priority, and album photo tags are used only for an AlbumPhoto.
        if (postingObj != null && postingObj.getTags() != null && !postingObj.getTags().isEmpty()) {
            addTagsToTheText(context, spannableStringBuilder, postingObj.getTags(), cardObject);
        } else if (albumPhoto != null && albumPhoto.getTags() != null && !albumPhoto.getTags().isEmpty()) {
            addTagsToTheText(context, spannableStringBuilder, albumPhoto.getTags(), cardObject);
        }

        // An expandable text takes the links itself; any other text view passes other touches on.
        if (viewToLink instanceof ExpandableTextView) {
            ((ExpandableTextView) viewToLink).setText(spannableStringBuilder);
            ((ExpandableTextView) viewToLink).setMovementMethod(LinkMovementMethod.getInstance());
        } else if (viewToLink instanceof TextView) {
            ((TextView) viewToLink).setText(spannableStringBuilder);
            // ClickableMovementMethod makes the spans in a plain TextView clickable.
            ClickableMovementMethod.setTextViewLinkClickable((TextView) viewToLink);
        }
    }

    /**
     * Add tags info to the text
     */
    private static void addTagsToTheText(final Context context, SpannableStringBuilder spannableStringBuilder, Map<String, Tag> tagsMap, final Object cardObject) {
        // Only SESSION tags add text, and only while GlobalsUtil.CURRENT_SESSION_ID is -1;
        // otherwise the body is left as it is. Tags are appended in the map's iteration order, not
        // by any position in the body. For example, body "Great talk" with one session tag titled
        // "Keynote" becomes "Great talk — <extension> Keynote ".
        for (Map.Entry<String, Tag> tagEntry : tagsMap.entrySet()) {
            if (tagEntry.getValue() == null) {
                continue;
            }

            // Session
            if (tagEntry.getValue().getContentType() == Tag.ContentType.SESSION
                    && GlobalsUtil.CURRENT_SESSION_ID == -1L) {

                // set prefix
                int length = spannableStringBuilder.length();
                // The faded prefix uses card_text_main at 0.4 alpha for posting cards and app_bgd
                // at 0.8 for anything else. EXCLUSIVE_EXCLUSIVE keeps text appended right after
                // the span from taking its color.
                String prefixText = " — " + context.getString(R.string.SESSION_TAG_EXTENSION) + " ";
                spannableStringBuilder.append(prefixText);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtil.adjustAlpha(
                        context.getResources().getColor(cardObject instanceof FeedCard && cardObject instanceof Posting ? R.color.card_text_main : R.color.app_bgd),
                                cardObject instanceof FeedCard && cardObject instanceof Posting ? 0.4f : 0.8f)),
                        length, length + prefixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // set session name and make it clickable
                length = spannableStringBuilder.length();
                // The title is the guide session's name when the session is found and has a name;
                // otherwise it falls back to the tag's backup title.
                final GuideEvent guideEvent = GuideUtil.getSession(context, tagEntry.getValue().getObjectId());
                String sessionTitle = (guideEvent != null && !TextUtils.isEmpty(guideEvent.getName())) ? guideEvent.getName() : tagEntry.getValue().getBackupTitle();
                spannableStringBuilder.append(sessionTitle);
                spannableStringBuilder.setSpan(getClickableSpanSession(context, guideEvent, cardObject), length, length + sessionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The trailing space separates this tag from the next prefix and lies outside the
                // clickable span.
                spannableStringBuilder.append(" ");
            }
        }
    }

    /**
     * Create clickable span for session
     */
    private static ClickableSpan getClickableSpanSession(final Context context, final GuideEvent guideEvent, final Object cardObject) {
        // Opens the session's details only when the event and both its guide id and id are
        // non-null, so a tag whose session was not found draws as a link but does nothing when
        // tapped.
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (guideEvent != null && guideEvent.getGuideId() != null && guideEvent.getId() != null) {
                    Intent eventIntent = EventDetailsActivity.getIntent(context, guideEvent.getGuideId().intValue(), guideEvent.getId().longValue());
                    context.startActivity(eventIntent);

                }
            }

            // Drawn bold and without an underline, in card_icon_primary for posting cards or
            // app_bgd otherwise, at 0.8 alpha.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(ColorUtil.adjustAlpha(context.getResources()
                        .getColor(cardObject instanceof FeedCard && cardObject instanceof Posting ? R.color.card_icon_primary : R.color.app_bgd), 0.8f));
            }
        };
    }

    /**
     * Has two cases: with no remote photo URL it shows the local upload state, and otherwise it
     * loads the large image. post must be non-null, and a photo with a URL must have an image.
     */
    public static void setFeedCardPostPhotoandUploadStatus(final RecyclerView.ViewHolder holder, Context context, final Post post, ProgressBar progressBar, ImageView feedCardImage) {
        final Photo photo = post.getPhoto();
        if (photo == null || photo.getUrl() == null) {

            // With no usable local bitmap (missing or recycled), the image and progress bar are
            // hidden and the row is drawn at full alpha.
            if (post.getLocalBitmap() == null || post.getLocalBitmap().isRecycled()) {
                feedCardImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Uses the same upload test as configureFeedCardFooter, so the image is disabled
                // while that post counts as uploading.
                if (post.getLocalAlbumId() != -1 && !PhotoUtil.isIdInPhotoPostUploadProgressSet(post.getId())) {
                    feedCardImage.setEnabled(false);
                }

                holder.itemView.setAlpha(1.0f);
            } else {
                // load local bitmap that is being uploaded
                feedCardImage.setImageDrawable(DrawableUtil.tint(context, R.drawable.ic_loading_image, R.color.app_bgd_icon_secondary));
                // A tinted loading icon is shown centered with the progress bar, rather than the
                // local bitmap itself.
                feedCardImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                feedCardImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // While uploading, both the image and the whole row are dimmed to 0.4.
                if (post.getLocalAlbumId() != -1 && !PhotoUtil.isIdInPhotoPostUploadProgressSet(post.getId())) {
                    feedCardImage.setEnabled(false);
                    feedCardImage.setAlpha(0.4f);
                    holder.itemView.setAlpha(0.4f);
                }
            }

            // Returning here keeps the remote photo loading and its tap handler below from running
            // for a post without a URL.
            return;
        }

        // load photo
        int backgroundColor = PhotoUtil.getDarkImageBackgroundColor(context);

        // The large URL is loaded onto a dark background color from PhotoUtil.
        PhotoUtil.loadPhoto(context, photo.getImage().getLargeUrl(), backgroundColor, feedCardImage);

        feedCardImage.setVisibility(View.VISIBLE);
        // Re-enabled because a recycled view may have been disabled and dimmed by the upload
        // branch above.
        feedCardImage.setEnabled(true);
        feedCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap tracks VIEW_PHOTOS_DETAIL with the photo id and opens the gallery at this
                // photo and album, with GUIDE_ID cast to int.
                FeedUtil.trackCardInteraction(post.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_PHOTOS_DETAIL, photo.getId());

                GalleryActivity.start(photo.getId(), photo.getAlbumId(), (int) GlobalsUtil.GUIDE_ID, v.getContext());
            }
        });
        // The progress bar is hidden once a remote photo is being shown.
        progressBar.setVisibility(View.GONE);

        feedCardImage.setAlpha(1.0f);
        // making sure that holder is not changing its alpha
        holder.itemView.setAlpha(1.0f);
    }
}
