/*
 * Shows a popup of actions for a Post or Sponsor card on click or long press, then carries out the
 * chosen action. The list always starts with Copy and ends with Cancel. Between them, a Post gets
 * Delete when the current user is its author and Report otherwise, and a Sponsor gets Share. The
 * chosen row's text is matched against the same string resources to pick the action, and the popup
 * is dismissed after any row is chosen.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentPopupList;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ImageUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener that supports both long press and click
 */
public class OnPostOverFlowSelectedListener implements View.OnClickListener, View.OnLongClickListener{

    private static String TAG = "OnPostOverFlowSelectedListener";
    private Context mContext;
    private Posting mPosting;
    private ComponentPopupList mPopupList;
    /**
     * Offsets passed to the popup; mOffsetX can be shifted left by the popup's width.
     */
    private int mOffsetX;
    private int mOffsetY;
    private boolean mAddPopupWidthToOffsetX;

    public OnPostOverFlowSelectedListener(Context context, Posting posting, int offsetX, int offsetY, boolean addPopupWidthToOffsetX){
        this.mContext = context;
        this.mPosting = posting;
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
        this.mAddPopupWidthToOffsetX = addPopupWidthToOffsetX;
    }

    /**
     * mAddPopupWidthToOffsetX stays false here, so the popup opens at the anchor with no offset.
     */
    public OnPostOverFlowSelectedListener(Context context, Posting posting){
        this.mContext = context;
        this.mPosting = posting;
        this.mOffsetY = 0;
        this.mOffsetX = 0;
    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press opens the same menu and returns true, so the long click is consumed.
        handleClick(view);

        return true;
    }

    private void handleClick(View view){

        // No menu opens without a context, a view and a posting that is a Post or a Sponsor.
        if (mContext == null || view == null || mPosting == null
                || (! (mPosting instanceof Post) && ! (mPosting instanceof Sponsor ))) {
            return;
        }

        List<String> options = new ArrayList<>();
        options.add(mContext.getString(R.string.COPY));

        boolean isUserPost = false;
        if(mPosting instanceof Post) {
            Post postPost = (Post) mPosting;
            // Authorship is decided by equals between the current user and the post's author; a
            // missing user or author leads to the Report option.
            if (GlobalsUtil.CURRENT_USER != null
                    && postPost.getAuthor() != null
                    && GlobalsUtil.CURRENT_USER.equals(postPost.getAuthor())) {
                isUserPost = true;
            }
            options.add(isUserPost ? mContext.getString(R.string.DELETE_POST) : mContext.getString(R.string.REPORT_POST));
        } else {
            // Sponsor, only share.
            options.add(mContext.getString(R.string.SHARE));
        }

        options.add(mContext.getString(R.string.CANCEL));

        mPopupList = new ComponentPopupList(mContext, view, options);

        // Example: offsetX 16 with the flag set and a popup 200 wide gives a horizontal offset of
        // 16 - 200 = -184.
        int adjustedOffsetX = mAddPopupWidthToOffsetX ? mPopupList.getWidth() : 0;

        mPopupList.setHorizontalOffset(mOffsetX-adjustedOffsetX);
        mPopupList.setVerticalOffset(mOffsetY);
        mPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (adapterView.getItemAtPosition(i) != null && adapterView.getItemAtPosition(i) instanceof String) {

                    String result = adapterView.getItemAtPosition(i).toString();

                    // Matching is by displayed text, so the branches depend on these resource
                    // strings being distinct; Cancel matches none and only dismisses the popup.
                    if (result.equals(mContext.getString(R.string.COPY))) {
                        FeedUtil.copy(mContext, mPosting);
                    } else if (result.equals(mContext.getString(R.string.REPORT_POST))) {
                        if(mPosting instanceof Post){
                            // Photo posts are handled through PhotoUtil, other posts through
                            // FeedUtil.
                            if (FeedUtil.isPhotoPost((Post) mPosting)) {
                                PhotoUtil.reportPhoto(mContext, mPosting);
                            } else {
                                FeedUtil.reportPost(mContext, (Post)mPosting);
                            }
                        }
                    } else if (result.equals(mContext.getString(R.string.DELETE_POST))) {
                        if(mPosting instanceof Post) {
                            if(FeedUtil.isPhotoPost((Post)mPosting)) {
                                PhotoUtil.deletePhoto(mContext, mPosting, false);
                            } else {
                                FeedUtil.deletePost(mContext, (Post)mPosting);
                            }
                        }
                    } else if (result.equals(mContext.getString(R.string.SHARE))) {
                        if(mPosting instanceof Sponsor) {
                            final Sponsor sponsor = (Sponsor) mPosting;
                            // Sharing waits until the image resolves to a Uri; the shared text is
                            // the sponsor's text and URL on separate lines.
                            ImageUtil.loadUriFromImageUrl(mContext, sponsor.getImageUrl(), new ImageUtil.ImageUriListener() {
                                @Override
                                public void onFinished(Uri imageUri) {
                                    ShareUtil.share(mContext, R.string.SHARE_ON, sponsor.getName(), String.format("%s\n%s", sponsor.getText(), sponsor.getUrl()), imageUri);
                                }
                            });
                        }
                    }
                }

                if (mPopupList != null) {
                    mPopupList.dismiss();
                }
            }
        });
        mPopupList.show();
    }
}
