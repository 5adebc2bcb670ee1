package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds an image's top corners, inset by a margin on every side.
 */
public class RoundedTopTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTopTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Same size as the source. The margins stay transparent, which needs the alpha of
        // ARGB_8888.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source at its own coordinates, so each shape shows the part of the
        // image it covers, unscaled.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        float right = source.getWidth() - margin;
        float bottom = source.getHeight() - margin;
        // A rounded rectangle, with a square one over its bottom half so only the top is round.
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Starts one radius below the top edge, covering the lower round corners. For a 100x100
        // image, radius 8 and margin 4: rounded 4..96, square from y 12 to 96.
        canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
        if (source != output) {
            // Picasso expects the source recycled when a different bitmap is returned.
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so it must change with radius and margin, e.g.
        // "rounded_top(8,4)".
        return "rounded_top(" + radius + "," + margin + ")";
    }
}
