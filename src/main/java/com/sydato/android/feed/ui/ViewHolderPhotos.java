/*
 * Binds a feed card of up to three photos from a Photos card into an inflated grid layout. create
 * inflates the card and marks the holder non-recyclable, and configure fills it. configure first
 * sets the header by card type and gives the first grid column its weight. It then walks the photo
 * list, filling column slots 1 to 3 with an image, like state and click handlers. Last, it wires
 * the view-all button to open the album of the first listed photo.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LikeUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.squareup.picasso.Picasso;

public class ViewHolderPhotos extends RecyclerView.ViewHolder {

    /**
     * Column weight for the first photo container when the list has more than two entries; 1 is
     * used otherwise. With three photos the first container gets weight 2.
     */
    private static float FIRST_PHOTO_COLUMN_WEIGHT_3_PHOTOS = 2;
    private static float FIRST_PHOTO_COLUMN_WEIGHT_2_PHOTOS = 1;

    public ViewHolderPhotos(View itemView) {
        super(itemView);
    }

    public static ViewHolderPhotos create(ViewGroup parent) {
        View photosView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_photos, parent, false);
        ViewHolderPhotos viewHolder = new ViewHolderPhotos(photosView);
        // Marked non-recyclable, so RecyclerView will not reuse this holder and its inflated view
        // for another item.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    /**
     * Returns early for a null card or an empty list, leaving the layout as inflated. Only card
     * types 6 and 7 set a header; any other type leaves the header text empty and the time view as
     * it was.
     */
    public static void configure(RecyclerView.ViewHolder holder, final int cardType, final Photos photos) {
        if (photos == null) return;
        if (photos.getPhotos() == null || photos.getPhotos().isEmpty()) return;

        String text = "";
        Context context = holder.itemView.getContext();
        TextView time = (TextView) holder.itemView.findViewById(R.id.feedPhotoCardTime);

        switch(cardType){
            // photos uploaded
            case 6:
                // The plural count and its format argument are both the full list size. That size
                // also counts null entries, entries without an image and entries past the third,
                // which the loop does not show.
                text = context.getResources().getQuantityString(R.plurals.PHOTOS_ADDED, photos.getPhotos().size(), photos
                        .getPhotos().size());
                time.setText(DateUtil.getRelativeTimeSpanString(context, photos.getPhotos().get(0).getCreatedAt()));
                time.setVisibility(View.VISIBLE);
                break;
            // popular photos
            case 7:
                text = context.getResources().getString(R.string.PHOTOS_POPULAR);
                time.setVisibility(View.GONE);
                break;
        }

        TextView textView = (TextView) holder.itemView.findViewById(R.id.feedPhotoCardText);
        textView.setText(text);

        final ImageView image1 = (ImageView) holder.itemView.findViewById(R.id.feedPhotoCardImage1);
        final ImageView image2 = (ImageView) holder.itemView.findViewById(R.id.feedPhotoCardImage2);
        final ImageView image3 = (ImageView) holder.itemView.findViewById(R.id.feedPhotoCardImage3);
        final View imageContainer1 = holder.itemView.findViewById(R.id.feedPhotoCardImageContainer1);
        final View imageContainer2 = holder.itemView.findViewById(R.id.feedPhotoCardImageContainer2);
        final View imageContainer3 = holder.itemView.findViewById(R.id.feedPhotoCardImageContainer3);

        // Slots 2 and 3 start hidden and are shown only when the loop binds a photo to them. A
        // card with one usable photo therefore shows just the first slot.
        imageContainer2.setVisibility(View.GONE);
        imageContainer3.setVisibility(View.GONE);

        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) imageContainer1.getLayoutParams();
        // Based on the raw list size, not on the number of photos actually bound.
        float ratio = photos.getPhotos().size() > 2 ? FIRST_PHOTO_COLUMN_WEIGHT_3_PHOTOS : FIRST_PHOTO_COLUMN_WEIGHT_2_PHOTOS;
        // The spec starts at grid column 0, and its weight sets how much spare row width the first
        // container takes relative to the others.
        layoutParams.columnSpec = GridLayout.spec(0, ratio);
        imageContainer1.setLayoutParams(layoutParams);

        // Each heart block holds views with the same inner ids, so the block is found first to
        // pick that column's heart, count and container.
        final ImageView likeHeart1 = (ImageView) holder.itemView.findViewById(R.id.feedPhotoCardHeart1).findViewById(R.id.feedPhotoHeart);
        final ImageView likeHeart2 = (ImageView) holder.itemView.findViewById(R.id.feedPhotoCardHeart2).findViewById(R.id.feedPhotoHeart);
        final ImageView likeHeart3 = (ImageView) holder.itemView.findViewById(R.id.feedPhotoCardHeart3).findViewById(R.id.feedPhotoHeart);
        final TextView likeCount1 = (TextView) holder.itemView.findViewById(R.id.feedPhotoCardHeart1).findViewById(R.id.feedPhotoLikeCount);
        final TextView likeCount2 = (TextView) holder.itemView.findViewById(R.id.feedPhotoCardHeart2).findViewById(R.id.feedPhotoLikeCount);
        final TextView likeCount3 = (TextView) holder.itemView.findViewById(R.id.feedPhotoCardHeart3).findViewById(R.id.feedPhotoLikeCount);

        final View likeContainer1 = holder.itemView.findViewById(R.id.feedPhotoCardHeart1).findViewById(R.id.feedPhotoLikeContainer);
        final View likeContainer2 = holder.itemView.findViewById(R.id.feedPhotoCardHeart2).findViewById(R.id.feedPhotoLikeContainer);
        final View likeContainer3 = holder.itemView.findViewById(R.id.feedPhotoCardHeart3).findViewById(R.id.feedPhotoLikeContainer);

        // Counts filled slots and advances only after a photo is bound, so skipped entries leave
        // no gaps. With entries [null, A, B], A fills slot 1 and B fills slot 2.
        int column = 1;
        for(final Photo photo : photos.getPhotos()){
            if (photo == null || photo.getImage() == null) continue;
            // Only columns 1 to 3 have views, so a fourth usable photo ends the row.
            if (column > 3) break;

            // Defaults to slot 1's image; cases 2 and 3 replace it.
            ImageView imageView = image1;

            switch(column){
                case 1:
                    LikeUtil.updateHeartDrawable(likeHeart1, photo);
                    LikeUtil.setLikeCount(likeCount1, photo, photo.getLikeCount());
                    likeContainer1.setOnClickListener(getLikeClickListener(photo, photos, likeHeart1, likeCount1));
                    break;
                case 2:
                    imageView = image2;
                    imageContainer2.setVisibility(View.VISIBLE);
                    LikeUtil.setLikeCount(likeCount2, photo, photo.getLikeCount());
                    LikeUtil.updateHeartDrawable(likeHeart2, photo);
                    likeContainer2.setOnClickListener(getLikeClickListener(photo, photos, likeHeart2, likeCount2));
                    break;
                case 3:
                    imageView = image3;
                    imageContainer3.setVisibility(View.VISIBLE);
                    LikeUtil.setLikeCount(likeCount3, photo, photo.getLikeCount());
                    LikeUtil.updateHeartDrawable(likeHeart3, photo);
                    likeContainer3.setOnClickListener(getLikeClickListener(photo, photos, likeHeart3, likeCount3));
                    break;
            }
            // A tap records a photo-detail interaction with the photo id, then opens the gallery
            // at that photo within its album for the current guide.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedUtil.trackCardInteraction(photos.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_PHOTOS_DETAIL, photo.getId());
                    GalleryActivity.start(photo.getId(), photo.getAlbumId(),
                            (int) GlobalsUtil.GUIDE_ID, context);
                }
            });

            // The placeholder colour is the secondary icon colour darkened by a float read from a
            // dimension resource, resolving references. It is recomputed for each photo with the
            // same result.
            TypedValue outputValue = new TypedValue();
            context.getResources().getValue(R.dimen.image_placeholder_bgd_darken_amount, outputValue, true);
            final float amount = outputValue.getFloat();
            final int manilaPlaceholder = ColorUtil.darken(context.getResources().getColor(R.color.app_bgd_icon_secondary),
                    amount);
            // Loads the large image URL, sized to the view with a centre crop, and shows the
            // placeholder colour until the image arrives.
            Picasso.with(context).load(photo.getImage().getLargeUrl()).placeholder(new ColorDrawable((manilaPlaceholder))).fit().centerCrop().into(imageView);

            column ++;
        }

        View button = holder.itemView.findViewById(R.id.viewAllPhotosButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album id comes from the first list entry, even when the loop skipped that
                // entry for lacking an image. It is -1 when that entry is null.
                int albumId = photos != null && photos.getPhotos() != null &&
                        photos.getPhotos().get(0) != null ? photos.getPhotos().get(0).getAlbumId() : -1;
                FeedUtil.trackCardInteraction(photos.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.VIEW_PHOTOS_ALBUM, albumId);

                // The button opens the album of the photos shown.
                GuideMenuItem menuItem = PhotoAlbumUtil.getGuideAlbum(context, albumId);

                // When no guide album matches the id, the tap only records the interaction.
                if (menuItem != null) {
                    UriLauncher.launch(menuItem.getUrl(), context);
                }
            }
        });
    }

    /**
     * Each listener is bound to one photo and to its own slot's heart and count views, so a like
     * updates only that slot. The card and a false flag are passed to LikeUtil.like unchanged.
     */
    private static View.OnClickListener getLikeClickListener(final Photo photo,
                                                             final Photos photos,
                                                             final ImageView likeIcon,
                                                             final TextView likeCount) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LikeUtil.like(view, photo, NaturalKey.ContentType.PHOTO,
                        likeIcon, likeCount, photos, false);
            }
        };
    }


}
