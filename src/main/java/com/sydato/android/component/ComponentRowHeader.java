/*
 * Styles a bold, full-width text view in the app background colours with 16dp side padding.
 */
package com.sydato.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.util.DisplayUtil;

/**
 * The header above a section of rows, such as a letter of an alphabetical list.
 */
public class ComponentRowHeader extends AppCompatTextView {

    public ComponentRowHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = DisplayUtil.dpToPx(context, 16);
        // The vertical padding is half the side padding: 16dp at the sides, 8dp above and below.
        setPadding(padding, padding / 2, padding, padding / 2);
        setTypeface(Typeface.DEFAULT_BOLD);
        setBackgroundColor(getResources().getColor(R.color.app_bgd));
        setTextColor(getResources().getColor(R.color.app_bgd_icon_primary));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
