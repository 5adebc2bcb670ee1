package com.sydato.android.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * A colour is bright when its perceived luminance is above the middle, so dark text or a dark
     * ripple reads on it.
     */
    public static boolean isBright(int color) {
        // Green weighs most and blue least, as the eye sees them. The weights sum to 1, so white
        // gives 255 and black 0.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 127.5;
    }

    /**
     * Scales the colour's alpha by factor (0 to 1).
     */
    public static int adjustAlpha(int color, float factor) {
        // Rounded: factor 0.5 on alpha 255 gives 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Keeps the colour's alpha.
     */
    public static int darken(int color, float amount) {
        return darkenColorByAmount(color, amount, true);
    }

    /**
     * Moves each channel towards black by amount (0 to 1); with keepAlpha false the result is
     * opaque.
     */
    public static int darkenColorByAmount(int color, float amount, boolean keepAlpha) {
        // Amount 0.25 keeps three quarters of each channel: red 200 becomes 150.
        float factor = 1f - amount;
        return Color.argb(keepAlpha ? Color.alpha(color) : 255,
                clamp(Color.red(color) * factor),
                clamp(Color.green(color) * factor),
                clamp(Color.blue(color) * factor));
    }

    /**
     * Moves each channel towards white by amount (0 to 1); with keepAlpha false the result is
     * opaque.
     */
    public static int lightenColorByAmount(int color, float amount, boolean keepAlpha) {
        // Closes part of the gap to 255: amount 0.5 takes red 100 to 178.
        return Color.argb(keepAlpha ? Color.alpha(color) : 255,
                clamp(Color.red(color) + (255 - Color.red(color)) * amount),
                clamp(Color.green(color) + (255 - Color.green(color)) * amount),
                clamp(Color.blue(color) + (255 - Color.blue(color)) * amount));
    }

    private static int clamp(float channel) {
        // Keeps amounts outside 0 to 1 from producing channels below 0 or above 255, which would
        // spill into the neighbouring channel once packed.
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
