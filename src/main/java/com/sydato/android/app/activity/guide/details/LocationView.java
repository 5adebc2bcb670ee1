/*
 * Shows an event's location as a row with a tinted pin icon, or hides the row when the hosting
 * DetailsContext has no location. After inflation it reads the location and pins from that
 * context. Tapping the text hands those pins to a PinDropper built with the guide's id.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.controller.Pin;
import com.sydato.android.controller.PinDropper;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DrawableUtil;

import java.util.List;

public class LocationView extends LinearLayout {
    private DetailsContext mContext;
    private TextView mLocation;
    private List<Pin> mPins;

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The view must be inflated inside a DetailsContext. In the layout editor the cast is
            // skipped, so mContext stays null and the row ends up hidden.
            mContext = (DetailsContext) context;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mContext != null && !TextUtils.isEmpty(mContext.getLocation())) {
            mPins = mContext.getPins();

            // Disable the view if the Pins are empty.
            setEnabled(mPins != null && !mPins.isEmpty());

            mLocation = (TextView)findViewById(R.id.eventDetailsLocation);
            mLocation.setText(mContext.getLocation());

            Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_row_location);
            // The secondary row icon color, at half alpha, is used as the tint.
            icon = DrawableUtil.tint(icon, ColorUtil.adjustAlpha(mContext.getResources().getColor(R.color.row_icon_secondary), 0.5f));
            mLocation.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

            mLocation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mPins holds whatever the context returned at inflation, not a fresh lookup
                    // at click time.
                    new PinDropper(mContext.guide.getId(), getContext()).dropPins(mPins, getContext());
                }
            });
        } else {
            // Also reached in edit mode, since mContext is null there.
            setVisibility(GONE);
        }
    }
}
