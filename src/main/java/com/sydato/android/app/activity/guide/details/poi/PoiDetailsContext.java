/*
 * Details context for a point of interest. Title, image, id and location are read from the
 * GuidePoi, and its type string is "poi", which the details layout matches against.
 */
package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;

import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuidePoi;

public class PoiDetailsContext extends ModuleDetailsContext<GuidePoi> {

    /**
     * The same object as module, kept under a typed name for callers.
     */
    public final GuidePoi poi;

    public PoiDetailsContext(Context activity, Guide guide, GuidePoi poi) {
        super(activity, guide, poi);
        this.poi = poi;
    }

    @Override
    public String getTitle() {
        return poi.getName();
    }

    @Override
    public String getImage() {
        return poi.getImageString();
    }

    @Override
    public String getType() {
        return "poi";
    }

    @Override
    public long getId() {
        return poi.getId();
    }

    @Override
    public String getLocation() {
        // Overrides the base default of null, so a POI page can show its location text.
        return poi.getLocation();
    }
}
