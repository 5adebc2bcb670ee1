/*
 * Draws a colour over a mutable copy of the image with a Porter-Duff mode, then recycles the
 * source.
 */
package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import com.squareup.picasso.Transformation;

/**
 * Blends a colour over an image with the given mode.
 */
public class ColorTransformation implements Transformation {

    private final int color;
    private final PorterDuff.Mode mode;

    public ColorTransformation(int color, PorterDuff.Mode mode) {
        this.color = color;
        this.mode = mode;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color, mode);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key carries both the colour and the mode, so Picasso caches each pairing apart.
        return "color(" + color + "," + mode + ")";
    }
}
