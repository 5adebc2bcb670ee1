package com.sydato.android.persistence;

import com.sydato.android.util.Guide;

/**
 * The options that a guide's organizers set for it.
 */
public class GuideOptionPersistence {

    private final Guide guide;

    GuideOptionPersistence(Guide guide) {
        this.guide = guide;
    }

    public boolean feedPostingDisabled() {
        // With no guide, posting counts as allowed.
        return guide != null && guide.isFeedPostingDisabled();
    }
}
