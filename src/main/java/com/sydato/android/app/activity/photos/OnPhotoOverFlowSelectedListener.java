/*
 * Opens a popup menu of actions for one album photo when its overflow icon is clicked or
 * long-pressed. handleClick builds the item list from the photo and the current user, positions
 * the popup from the offsets given at construction, and dispatches a chosen item by comparing its
 * text with the same string resources; the popup is then dismissed. Report, download and delete go
 * to photo helper calls. Share passes an inner Shareable to Sharer, which takes the message,
 * subject, link and analytics event from the photo and the current guide.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentPopupList;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

public class OnPhotoOverFlowSelectedListener implements View.OnClickListener, View.OnLongClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "PostOverFlowSelectedListener";

    /**
     * Share link format with three %d slots, filled in order with the guide id, album id and photo
     * id.
     */
    private static final String SHARE_PHOTO = "http://photos.example/guide/%d/album/%d/photo/%d/";

    private ComponentPopupList mPopupList;
    private Context mContext;
    private Bitmap mBitmap;
    private AlbumPhoto mPhoto;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mAddPopupWidthToOffsetX;
    private boolean mIsUserinGallery;

    public OnPhotoOverFlowSelectedListener(
            Context context, AlbumPhoto photo, int offsetX, int offsetY, Bitmap bitmap, boolean addPopupWidthToOffsetX,
            boolean isUserinGallery) {
        mContext = context;
        mPhoto = photo;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mBitmap = bitmap;
        mAddPopupWidthToOffsetX = addPopupWidthToOffsetX;
        mIsUserinGallery = isUserinGallery;
    }

    @Override
    public void onClick(final View anchorView) {
        handleClick(anchorView);
    }

    @Override
    public boolean onLongClick(final View anchorView) {
        handleClick(anchorView);
        // Returning true consumes the long press, so no click is also delivered for it.
        return true;
    }

    private void handleClick(View anchorView) {
        List<String> list = new ArrayList<>();

        // A null photo leaves out both delete and report, giving only share, download and cancel.
        // Delete is offered only when both user ids are present and equal; a missing id on either
        // side yields report instead.
        if (mPhoto != null) {
            if (GlobalsUtil.CURRENT_USER != null && GlobalsUtil.CURRENT_USER.getId() != null &&
                    mPhoto.getAuthor() != null && mPhoto.getAuthor().getId() != null &&
                    mPhoto.getAuthor().getId().equals(GlobalsUtil.CURRENT_USER.getId()))
            {
                list.add(mContext.getString(R.string.DELETE_PHOTO));
            }
            else {
                list.add(mContext.getString(R.string.REPORT_PHOTO));
            }
        }

        list.add(mContext.getString(R.string.SHARE));
        list.add(mContext.getString(R.string.DOWNLOAD_PHOTO));

        // Cancel has no branch in the item handler, so choosing it only reaches the dismiss at the
        // end.
        list.add(mContext.getString(R.string.CANCEL));

        mPopupList = new ComponentPopupList(mContext, anchorView, list);


        // With the flag set, the popup is moved left by its own width. With the flag clear, the
        // given offset is used as is.
        int offsetX = mAddPopupWidthToOffsetX ? mPopupList.getWidth() : 0;
        mPopupList.setHorizontalOffset(mOffsetX - offsetX);
        mPopupList.setVerticalOffset(mOffsetY);


        mPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getItemAtPosition(position) != null &&
                        parent.getItemAtPosition(position) instanceof String) {
                    final String itemString = parent.getItemAtPosition(position).toString();

                    // Items are matched by their displayed text, so the action labels must stay
                    // distinct from one another in every locale.
                    if (itemString.equals(mContext.getString(R.string.REPORT_PHOTO))) {
                        PhotoUtil.reportPhoto(mContext, mPhoto);
                    }
                    else if (itemString.equals(mContext.getString(R.string.SHARE))) {
                        Sharer sharer = new Sharer(mContext);
                        sharer.share(new GalleryShareable());
                    }

                    else if (itemString.equals(mContext.getString(R.string.DOWNLOAD_PHOTO))) {
                        PhotoUtil.downloadPhoto(mContext, mPhoto, mBitmap);
                    }
                   else if (itemString.equals(mContext.getString(R.string.DELETE_PHOTO))) {
                        PhotoUtil.deletePhoto(mContext, mPhoto, mIsUserinGallery);
                    }
                }

                // The popup is dismissed after every choice, including Cancel and any item that
                // matches no branch.
                if (mPopupList != null) {
                    mPopupList.dismiss();
                }
            }
        });
        mPopupList.show();
    }

    private class GalleryShareable implements Sharer.Shareable {
        @Override
        public String getShareMessage() {
            return mContext.getString(R.string.SHARE_PHOTO);
        }

        @Override
        public String getTitle() {
            // With no current guide, the guide name in the subject is empty.
            return mContext != null ?
                    mContext.getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL_SUBJECT, (GlobalsUtil.GUIDE != null? GlobalsUtil.GUIDE.getName(): ""))
                    : "";
        }

        @Override
        public String getContent() {
            // For example, guide 7, album 12 and photo 345 fill the three slots in that order.
            final String photoUrl = String.format(SHARE_PHOTO, GlobalsUtil.GUIDE_ID, mPhoto.getAlbumId(), mPhoto.getId());
            return mContext.getString(R.string.SHARE_MESSAGE_PHOTO,
                    (GlobalsUtil.GUIDE != null? GlobalsUtil.GUIDE.getName(): ""),
                    photoUrl);
        }

        @Override
        public TrackerEvent getTrackerEvent() {
            return new TrackerEventBuilder()
                .setEvent("SocialShare")
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("content_type", "Photo")
                .addProperty("content_id", mPhoto.getId())
                .build();
        }
    }
}
