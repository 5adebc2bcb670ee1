package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The average rating of an item, in stars; shown only where rating is enabled.
 */
public class StarsView extends RatingBar {

    public StarsView(Context context, AttributeSet attrs) {
        // The small style is shown as an indicator, so touching it cannot change the stars.
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(true);
    }

    public void setRatingEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so hidden stars take no space.
        setVisibility(enabled ? VISIBLE : GONE);
    }
}
