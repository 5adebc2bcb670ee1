package com.sydato.android.model;

import com.sydato.android.guide.GuidePoi;

/**
 * A point of interest as a list row shows it.
 */
public class PoiItem {

    private final GuidePoi poi;

    /**
     * Each getter reads the point when called; nothing is copied here.
     */
    public PoiItem(GuidePoi poi) {
        this.poi = poi;
    }

    public long getPoiId() {
        return poi.getId();
    }

    public String getName() {
        return poi.getName();
    }

    public String getLocation() {
        return poi.getLocation();
    }

    /**
     * The name of the point's image in the guide bundle, or null.
     */
    public String getPoiThumbnail() {
        return poi.getImageString();
    }
}
