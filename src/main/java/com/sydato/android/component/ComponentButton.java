package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.RippleUtil;

/**
 * The app's button: a rounded, bordered fill with press feedback, in the primary button colours
 * until others are set. Colour changes show after refreshBackground().
 */
public class ComponentButton extends AppCompatButton {

    private int color;
    private int borderColor;

    public ComponentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getResources().getColor(R.color.button_primary_bgd);
        borderColor = getResources().getColor(R.color.button_primary_border);
        setTextColor(getResources().getColor(R.color.button_primary_text));
        refreshBackground();
    }

    public void setColor(int color) {
        // This takes effect at the next refreshBackground(). The same holds for the border colour.
        this.color = color;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void refreshBackground() {
        // Corners are 4dp and the border 1dp, both converted to pixels for the screen's density.
        RippleUtil.setBackgroundCompat(this, color, borderColor, -1,
                DisplayUtil.dpToPx(getContext(), 4), DisplayUtil.dpToPx(getContext(), 1));
    }
}
