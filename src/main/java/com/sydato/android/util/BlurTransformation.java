/*
 * Blurs a Picasso image in three steps. It shrinks the image to a quarter of each side, runs two
 * rounds of a horizontal then vertical box blur over its pixel array, and builds a new bitmap from
 * the result. The source and the shrunk copy are recycled, so the caller gets back only the small
 * blurred bitmap.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs an image, for backgrounds behind text: two passes of a box blur over a copy shrunk to a
 * quarter of its size.
 */
public class BlurTransformation implements Transformation {

    private static final int RADIUS = 4;

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A side under 4 pixels would divide to 0, so each side is kept at least 1.
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, width, height, true);
            pixels = boxBlur(pixels, width, height, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can hand back the source itself when the size is unchanged, so the
        // shrunk bitmap is recycled separately only when it is a different object.
        if (small != source) {
            small.recycle();
        }
        source.recycle();
        return blurred;
    }

    private static int[] boxBlur(int[] in, int width, int height, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window spans up to 4 pixels on each side and is cut off at the edges, so n
                // is 9 in the middle and 5 at the first pixel. Dividing by n rather than 9 keeps
                // the edges from darkening.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    n++;
                }
                // Each channel is averaged on its own. Alpha is read with an unsigned shift, so an
                // opaque pixel's 255 stays positive before it is shifted back into place.
                out[horizontal ? line * width + i : i * width + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public String key() {
        // The key is fixed, so Picasso treats every result of this transformation on the same
        // request as one cache entry.
        return "blur";
    }
}
