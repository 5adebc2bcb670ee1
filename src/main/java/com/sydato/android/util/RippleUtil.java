/*
 * Builds view backgrounds from a filled rectangle that may have rounded corners and a stroke, with
 * a pressed effect. On Lollipop and later the shape is wrapped in a RippleDrawable. Older versions
 * get a StateListDrawable whose pressed state is a copy of the shape, darkened when bright and
 * lightened otherwise. A value of -1 for ripple colour, corner radius or stroke width means "not
 * set", and a transparency of 1 leaves every colour's alpha as it is.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.sydato.android.R;

public class RippleUtil {

    public static void setBackgroundCompat(View view, int fillColor, int strokeColor, int rippleColor,
                                           float roundCornerRadius, int strokeWidth) {

        // A transparency of 1 skips the alpha adjustment, so the colours are used exactly as
        // given.
        setBackgroundCompat(view, fillColor, strokeColor, rippleColor, roundCornerRadius, strokeWidth, 1);
    }

    public static void setBackgroundCompat(View view, int fillColor, int strokeColor, int rippleColor,
                                           float roundCornerRadius, int strokeWidth, float transparency) {

        Drawable backgroundDrawable = getBackgroundCompat(view.getContext(), fillColor, strokeColor, rippleColor,
                roundCornerRadius, strokeWidth, transparency);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(backgroundDrawable);
        }
        else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

    private static Drawable getBackgroundCompat(Context context, int fillColor, int strokeColor, int rippleColor,
                                                float roundCornerRadius, int strokeWidth, float transparency) {

        Drawable drawable = null;

        // -1 asks for an automatic ripple: dark on a bright fill, light on a dark fill. Because -1
        // is also the int value of opaque white, passing white as rippleColor selects the
        // automatic colour.
        if (rippleColor == -1) {
            rippleColor = ColorUtil.isBright(fillColor) ?
                    context.getResources().getColor(R.color.mostly_trans_black) :
                    context.getResources().getColor(R.color.half_trans_white);
        }

        // Runs after the automatic ripple is chosen, so the chosen ripple is faded too; for
        // example, 0.5 passes all three colours through adjustAlpha with that factor.
        if (transparency != 1) {
            fillColor = ColorUtil.adjustAlpha(fillColor, transparency);
            strokeColor = ColorUtil.adjustAlpha(strokeColor, transparency);
            rippleColor = ColorUtil.adjustAlpha(rippleColor, transparency);
        }

        // Initialize the shape of the drawable
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        // Set corner rounding for shape
        if (roundCornerRadius != -1) {
            gradientDrawable.setCornerRadius(roundCornerRadius);
        }

        // Set fill color for shape
        gradientDrawable.setColor(fillColor);

        // Set stroke width and stroke color for shape
        if (strokeWidth != -1) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Initialize the specified ripple color
            ColorStateList rippleColorStateList = ColorStateList.valueOf(rippleColor);

            // With a null mask, the ripple is clipped to the content drawable, so it follows the
            // rounded shape.
            drawable = new RippleDrawable(
                    rippleColorStateList,       // Ripple color for our RippleDrawable
                    gradientDrawable,           // Shape we want for the color
                    null
            );
        }
        else {
            // The copy shares constant state with the original until mutate() is called, so
            // mutating it keeps the pressed colours from leaking into the normal drawable.
            Drawable gradientDrawableCopy = gradientDrawable
                    .getConstantState()
                    .newDrawable();

            StateListDrawable stateListDrawable = new StateListDrawable();

            ((GradientDrawable) gradientDrawableCopy.mutate()).setColor(
                    ColorUtil.isBright(fillColor) ?
                    ColorUtil.darkenColorByAmount(fillColor,
                            Float.parseFloat(context.getResources()
                                    .getString(R.string.button_pressed_lighten_darken_amount)), true) :
                    ColorUtil.lightenColorByAmount(fillColor,
                            Float.parseFloat(context.getResources()
                                    .getString(R.string.button_pressed_lighten_darken_amount)), true));

            ((GradientDrawable) gradientDrawableCopy.mutate()).setStroke(strokeWidth,
                    ColorUtil.isBright(strokeColor) ?
                            ColorUtil.darkenColorByAmount(strokeColor,
                                    Float.parseFloat(context.getResources()
                                            .getString(R.string.button_pressed_lighten_darken_amount)), true) :
                            ColorUtil.lightenColorByAmount(strokeColor,
                                    Float.parseFloat(context.getResources()
                                            .getString(R.string.button_pressed_lighten_darken_amount)), true));

            // StateListDrawable uses the first state set that matches, and the empty set matches
            // every state, so the pressed entry must be added before it.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, gradientDrawableCopy);
            stateListDrawable.addState(new int[] { }, gradientDrawable);

            drawable = stateListDrawable;
        }

        return drawable;
    }
}
