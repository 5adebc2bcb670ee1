/*
 * Draws one filled circle for each stored colour, side by side, each 8dp across. setColors copies
 * the colours and asks for both a new measure and a redraw, since the width depends on how many
 * colours there are.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of small dots, one in each colour of a session's tracks.
 */
public class TrackColorCircles extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> colors = new ArrayList<>();

    public TrackColorCircles(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = getDiameter();
        // Each circle takes one and a half diameters of width. For example, at density 2 the
        // diameter is 16 px, so three colours ask for 72 px wide and 16 px high.
        setMeasuredDimension(resolveSize(colors.size() * diameter * 3 / 2, widthMeasureSpec),
                resolveSize(diameter, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getDiameter() / 2f;
        for (int i = 0; i < colors.size(); i++) {
            paint.setColor(colors.get(i));
            // Centres are three radii apart, which leaves a gap of one radius between circles;
            // with radius 8 the centres are at 8, 32 and 56.
            canvas.drawCircle(radius + i * radius * 3, radius, radius, paint);
        }
    }

    private int getDiameter() {
        // Rounds 8 density-independent pixels to whole pixels.
        return Math.round(8 * getResources().getDisplayMetrics().density);
    }
}
