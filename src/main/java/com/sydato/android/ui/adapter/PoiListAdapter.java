package com.sydato.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.model.PoiItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.ui.view.Util;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.RoundedTopTransformation;
import com.squareup.picasso.Picasso;

public class PoiListAdapter extends PoiAdapter {
    /**
     * Corner radius in pixels, read from base_corner_radius and truncated to int, used for the
     * rounded-top transformation of every thumbnail.
     */
    private int radius;


    public PoiListAdapter(Context context,
                          String tag,
                          GuideDatabase db,
                          PoiQuery info,
                          GuideBundle guideBundle,
                          CheckableAdapter.ActionModeListener listener) {
        super(context, tag, db, info, guideBundle, listener);
        radius = (int) context.getResources().getDimension(R.dimen.base_corner_radius);
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.pois_row, parent, false);
        new ItemView(view);
        return view;
    }


    @Override
    protected void bindView(int position, PoiAdapter.ItemView view) {
        // The base binding runs first, so the divider refresh below is the last thing applied to
        // the row.
        super.bindView(position, view);

        Util.refreshDivider(this, view.row, position, R.id.divider);
    }

    @Override
    protected void setThumbnail(PoiItem poiItem, PoiAdapter.ItemView view) {
        final ImageView imageView = view.thumbnail;
        // When thumbnailsExist is false the image is hidden and nothing else is done, so no
        // Picasso request is made.
        imageView.setVisibility(thumbnailsExist ? View.VISIBLE : View.GONE);

        if (thumbnailsExist) {
            // Fixes the height at 50dp converted to pixels with the display metrics; at a density
            // of 2.0 this gives 100 pixels.
            imageView.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());  //TODO: HACKY-- is there an easier way to do this?

            String thumbnailUrl = poiItem.getPoiThumbnail();

            // For an empty url the image is cleared and the background, which must be a
            // GradientDrawable for this cast, gets card_bgd darkened by 0.05. No return follows,
            // so the Picasso request below is still made for this item.
            if (TextUtils.isEmpty(thumbnailUrl)) {
                imageView.setImageDrawable(null);
                ((GradientDrawable) imageView.getBackground()).setColor(ColorUtil.darkenColorByAmount(
                        context.getResources().getColor(R.color.card_bgd), 0.05F, true));
            }

            // Picasso uses the application context, fits the image to the view's size, and rounds
            // its top corners with the shared radius. It shows the small empty-thumbnail vector,
            // tinted with card_icon_secondary, until the load finishes.
            Picasso
                    .with(context.getApplicationContext())
                    .load(getThumbnailUri(thumbnailUrl))
                    .fit()
                    .transform(new RoundedTopTransformation(radius, 3))
                    .placeholder(DrawableUtil.tint(context, VectorDrawableCompat.create(context.getResources(),R.drawable.empty_thumbnail_small, null), R.color.card_icon_secondary))
                    .into(imageView);


        }
    }


    @Override
    protected void setCheckmarkVisibility(PoiItem poiItem, PoiAdapter.ItemView view) {
        // Both branches set the visibility, so a recycled row never keeps the checkmark state of
        // an earlier item.
        if (isTodoAdded(poiItem.getPoiId())) {
            view.checkmark.setVisibility(View.VISIBLE);
        } else {
            view.checkmark.setVisibility(View.GONE);
        }
    }
}
