package com.sydato.android.model;

import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Names a downloaded guide in an intent's extras or a bundle.
 */
public class GuideParams {

    private static final String GUIDE_ID = "guideId";

    private final int guideId;

    public GuideParams(int guideId) {
        this.guideId = guideId;
    }

    public GuideParams(long guideId) {
        // Narrows to int; an id beyond the int range wraps.
        this((int) guideId);
    }

    /**
     * Throws an IllegalArgumentException when the bundle names no guide.
     */
    public GuideParams(Bundle bundle) {
        // Any Number is accepted, so an id stored as int or long both read. A null bundle throws
        // just like a missing id.
        Object id = bundle != null ? bundle.get(GUIDE_ID) : null;
        if (!(id instanceof Number)) {
            throw new IllegalArgumentException("no guide id in " + bundle);
        }
        this.guideId = ((Number) id).intValue();
    }

    public int getGuideId() {
        return guideId;
    }

    public void setAsExtras(Intent intent) {
        // Always written as an int, which the Bundle constructor reads back as a Number.
        intent.putExtra(GUIDE_ID, guideId);
    }

    public void setAsExtras(Bundle bundle) {
        bundle.putInt(GUIDE_ID, guideId);
    }

    /**
     * The downloaded guide, or null when it is not on the device.
     */
    public Guide getGuide() {
        return GuideSet.get().getDownloadedWithId(guideId);
    }
}
