/*
 * Displays a track's name with a round dot of its colour drawn to the left of the text. The view
 * handles its own clicks and forwards the bound track to an optional Listener.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.guide.GuideTrack;
import com.sydato.android.util.ScheduleUtil;

/**
 * A track's name beside a dot of its colour.
 */
public class TrackView extends TextView implements View.OnClickListener {

    public interface Listener {
        void onClick(GuideTrack track);
    }

    private GuideTrack track;
    private Listener listener;

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself as click handler, so callers set a Listener instead of an
        // OnClickListener.
        setOnClickListener(this);
    }

    public void setTrack(GuideTrack track) {
        this.track = track;
        setText(track.getName());
        // When the colour is null, no new dot is drawn and only the name changes.
        Integer color = ScheduleUtil.getColor(track);
        if (color != null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);
            // The dot matches the text size in pixels; for example, a 42px text size gives a 42×42
            // circle.
            int size = (int) getTextSize();
            dot.setSize(size, size);
            setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, a tap does nothing; the track is null if setTrack was never called.
        if (listener != null) {
            listener.onClick(track);
        }
    }
}
