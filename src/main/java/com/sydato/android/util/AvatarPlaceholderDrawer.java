/*
 * Builds a drawable that stands in for a user's avatar. The name picks one of a fixed set of
 * colours by its hash. The drawable then paints either a filled circle with the name's upper-cased
 * first letter in white or, when progress is to be shown, a ring in that colour. The colour and
 * letter are worked out once, when the drawable is made, and each draw sizes everything from the
 * drawable's current bounds.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * The picture shown for a user without an avatar, or while it loads: a circle in a colour that the
 * name picks, with the name's first letter, or a ring while the avatar is on its way.
 */
public class AvatarPlaceholderDrawer {

    private static final int[] COLORS = {0xFF1F4E79, 0xFF2E7D32, 0xFF8E24AA, 0xFFE8731E, 0xFFC62828, 0xFF00838F};

    public static int getBackgroundColor(String username) {
        // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hash still gives an
        // index from 0 to 5. A null or empty name always takes the first colour.
        return COLORS[(TextUtils.isEmpty(username) ? 0 : username.hashCode() & Integer.MAX_VALUE) % COLORS.length];
    }

    public static Drawable createAvatar(Context context, final String username, final boolean showProgress) {
        final int color = getBackgroundColor(username);
        // An empty name leaves the letter empty, so only the circle shows.
        final String initial = TextUtils.isEmpty(username) ? "" : username.substring(0, 1).toUpperCase();
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                // For bounds of 96 by 64 the radius is 32, so the circle fits the shorter side.
                // The ring's stroke is 4 wide at radius 30, which keeps the stroke's outer edge at
                // 32, on the bounds.
                float radius = Math.min(bounds.width(), bounds.height()) / 2f;
                paint.setColor(color);
                paint.setStyle(showProgress ? Paint.Style.STROKE : Paint.Style.FILL);
                paint.setStrokeWidth(radius / 8);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), showProgress ? radius * 15 / 16 : radius, paint);
                if (!showProgress) {
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(radius);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // With the text size equal to the radius, lowering the baseline by a third of
                    // the radius roughly centres the letter, since text is drawn upward from its
                    // baseline.
                    canvas.drawText(initial, bounds.exactCenterX(), bounds.exactCenterY() + radius / 3, paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Reported as translucent because the corners outside the circle stay transparent.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
