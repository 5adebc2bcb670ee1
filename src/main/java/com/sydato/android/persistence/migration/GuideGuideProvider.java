/*
 * Makes a Guide usable wherever a GuideProvider is needed by forwarding both getters to it; each
 * call reads the Guide again.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.util.Guide;

public class GuideGuideProvider implements GuideProvider {

    private final Guide guide;

    public GuideGuideProvider(Guide guide) {
        this.guide = guide;
    }

    @Override
    public String getProductIdentifier() {
        return guide.getProductIdentifier();
    }

    @Override
    public int getGuideId() {
        return guide.getGuideId();
    }
}
