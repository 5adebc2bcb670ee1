/*
 * Fills the feed banner with the current guide's cover image, icon, title, location and date, all
 * read from GlobalsUtil.GUIDE's summary and bundle. create inflates the banner layout and
 * configure binds it; configure does nothing unless both the guide and its summary are set. Images
 * load with Picasso from files in the guide's bundle. The date and location icons take dark or
 * light variants to match the overlay colour.
 */
package com.sydato.android.feed.ui;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.ColorTransformation;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GlobalsUtil;
import com.squareup.picasso.Picasso;

public class ViewHolderFeedBanner extends RecyclerView.ViewHolder {

    public ViewHolderFeedBanner(View itemView) {
        super(itemView);
    }

    public static ViewHolderFeedBanner create(ViewGroup parent) {
        return new ViewHolderFeedBanner(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_banner, parent, false));
    }

    /**
     * Each part is filled only when its data exists. The title is set but never cleared, whereas
     * the location and date rows are shown or hidden on every bind.
     */
    public static void configure(RecyclerView.ViewHolder holder) {

        if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {

                if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().imagePath)) {
                    ImageView backgroundImage = (ImageView) holder.itemView.findViewById(R.id.feedBannerOverlay);
                    // The cover is loaded from the bundle file and passed through a
                    // ColorTransformation with the overlay colour and SCREEN blending. The overlay
                    // drawable shows until the load finishes.
                    Picasso.with(holder.itemView.getContext())
                            .load(GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().imagePath))
                            .placeholder(R.drawable.cover_overlay)
                            .transform(new ColorTransformation(
                                    holder.itemView.getContext().getResources().getColor(R.color.cover_overlay_bgd), PorterDuff.Mode.SCREEN))
                            .into(backgroundImage);
                }

                if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().iconPath)) {
                    ImageView iconImage = (ImageView) holder.itemView.findViewById(R.id.feedBannerIcon);
                    // The guide icon falls back to the app icon drawable while loading.
                    Picasso.with(holder.itemView.getContext())
                            .load(GlobalsUtil.GUIDE.getBundle().getFile(GlobalsUtil.GUIDE.getSummary().iconPath))
                            .placeholder(R.drawable.icon)
                            .into(iconImage);
                }

                if (!TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().getName())) {
                    ((TextView) holder.itemView.findViewById(R.id.feedBannerGuideTitle)).setText(GlobalsUtil.GUIDE.getSummary().getName());
                }

                TextView locationText = ((TextView) holder.itemView.findViewById(R.id.feedBannerGuideLocation));
                // The location row shows only when the summary has a location and its city-state
                // text is non-empty; otherwise it is hidden, not left with old text.
                if (GlobalsUtil.GUIDE.getSummary().hasLocation() && !TextUtils.isEmpty(GlobalsUtil.GUIDE.getSummary().location.getCityStateString())) {
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(GlobalsUtil.GUIDE.getSummary().location.getCityStateString());
                } else {
                    locationText.setVisibility(View.GONE);
                }

                TextView guideDate = ((TextView) holder.itemView.findViewById(R.id.feedBannerGuideDate));
                ImageView dateIcon = ((ImageView) holder.itemView.findViewById(R.id.feedBannerDateIcon));
                // The date text and its icon are shown or hidden together, and the text is
                // formatted by the summary using this view's context.
                if (GlobalsUtil.GUIDE.getSummary().hasStartDate()) {
                    guideDate.setVisibility(View.VISIBLE);
                    dateIcon.setVisibility(View.VISIBLE);
                    guideDate.setText(GlobalsUtil.GUIDE.getSummary().getDateString(holder.itemView.getContext()));
                } else {
                    guideDate.setVisibility(View.GONE);
                    dateIcon.setVisibility(View.GONE);
                }

                ImageView locationIcon = ((ImageView) holder.itemView.findViewById(R.id.feedBannerLocationIcon));

                // The choice depends only on the overlay colour resource: a bright overlay gets
                // the dark icons and a dark one the light icons. The location icon is set even
                // when its row is hidden.
                if (ColorUtil.isBright(holder.itemView.getContext().getResources().getColor(R.color.cover_overlay_bgd))) {
                    dateIcon.setImageResource(R.drawable.ic_date_dark);
                    locationIcon.setImageResource(R.drawable.ic_location_dark);
                } else {
                    dateIcon.setImageResource(R.drawable.ic_date_light);
                    locationIcon.setImageResource(R.drawable.ic_location_light);
                }
        }
    }
}
