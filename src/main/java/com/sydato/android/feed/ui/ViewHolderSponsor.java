/*
 * Inflates a sponsor card as a non-recyclable holder and fills it from a Sponsor. It sets the
 * name, a circle-cropped logo, the shared content block (image, title, link) and the shared
 * footer.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.util.CircleTransformation;
import com.sydato.android.util.ViewUtils;

public class ViewHolderSponsor extends RecyclerView.ViewHolder {

    public ViewHolderSponsor(View v) {
        super(v);
    }

    public static ViewHolderSponsor create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_sponsor, parent, false);
        ViewHolderSponsor viewHolder =  new ViewHolderSponsor(view);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    /**
     * The sponsor is used without a null check.
     */
    public static void configure(RecyclerView.ViewHolder holder, final Sponsor sponsor) {

        ViewUtils.setText(holder, sponsor.getName(), R.id.feedCardSponsorName);

        // The logo is cropped to a circle by CircleTransformation; the false flag is passed to
        // ViewUtils.setImage as is.
        ViewUtils.setImage(holder,sponsor.getLogoUrl(), R.id.feedCardSponsorIcon, false, new CircleTransformation());

        FeedViewHelper.setFeedCardContent(holder.itemView, sponsor, sponsor.getImageUrl(), sponsor.getTitle(), sponsor.getUrl());

        FeedViewHelper.configureFeedCardFooter(holder, sponsor);
    }
}
