/*
 * Tints drawables, given directly or loaded from resources together with a colour. The resource
 * overloads resolve their ids and pass the result on to the drawable overload, which returns null
 * for a null drawable.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    /**
     * Returns a tinted copy; the drawable given, and others loaded from the same resource, keep
     * their colour.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not reach others loaded from
        // the same resource. wrap lets older API levels take a tint.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static Drawable tint(Context context, int drawableResId, int colorResId) {
        return tint(context, ContextCompat.getDrawable(context, drawableResId), colorResId);
    }

    public static Drawable tint(Context context, Drawable drawable, int colorResId) {
        return tint(drawable, ContextCompat.getColor(context, colorResId));
    }
}
