package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.app.activity.guide.details.session.TrackView;
import com.sydato.android.guide.GuideTrack;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * A number stored under the key, whether as a number or as text; 0 when there is none.
     */
    public static long getLong(Bundle bundle, String key) {
        // A null bundle, a missing key or non-numeric text gives 0. For example, "12" gives 12,
        // "abc" gives 0, and a Double 3.9 gives 3.
        Object value = bundle != null ? bundle.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignore) {
            }
        }
        return 0;
    }

    /**
     * Adds one row of the given layout, whose root is a TrackView, per track.
     */
    public static List<TrackView> setTracks(LayoutInflater inflater, ViewGroup group, List<GuideTrack> tracks, int layout) {
        List<TrackView> views = new ArrayList<>();
        for (GuideTrack track : tracks) {
            // The view is inflated against the group for its layout params, but not attached. It
            // is added by hand below.
            TrackView view = (TrackView) inflater.inflate(layout, group, false);
            view.setTrack(track);
            group.addView(view);
            views.add(view);
        }
        // Rows follow the list's order. An empty list adds nothing and returns an empty list.
        return views;
    }
}
