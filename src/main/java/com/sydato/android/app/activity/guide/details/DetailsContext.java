package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import com.sydato.android.controller.Pin;
import com.sydato.android.guide.Guide;
import com.sydato.android.util.GuideSet;

import java.util.Collections;
import java.util.List;

/**
 * The context that a details page's views are inflated in: the activity, with the guide and the
 * item that the page shows, so that each view can read what it needs from its context.
 */
public abstract class DetailsContext extends ContextWrapper {

    public final Guide guide;

    /**
     * This wraps the activity, so everything other than the guide and item still comes from it.
     */
    protected DetailsContext(Context activity, Guide guide) {
        super(activity);
        this.guide = guide;
    }

    public abstract String getTitle();

    /**
     * The item's image in the guide bundle, or null.
     */
    public abstract String getImage();

    /**
     * The kind of item, which the details layout matches against its views' "type" attributes.
     */
    public abstract String getType();

    public abstract long getId();

    /**
     * Where the item is, as text; null when it has no place.
     */
    public String getLocation() {
        return null;
    }

    /**
     * The item's places on the guide's map.
     */
    public List<Pin> getPins() {
        return Collections.emptyList();
    }

    /**
     * Whether the guide lets its items be rated.
     */
    public boolean isRatingEnabled() {
        // The guide's id is narrowed to int to find the downloaded copy. A guide that is not
        // downloaded has rating off.
        com.sydato.android.util.Guide downloaded = GuideSet.get().getDownloadedWithId(guide.getId().intValue());
        return downloaded != null && downloaded.getSummary().allowRatings;
    }

    public LayoutInflater wrap(LayoutInflater inflater) {
        // Every view this inflater creates gets this context, so it can cast getContext() to reach
        // the guide and the item.
        return inflater.cloneInContext(this);
    }
}
