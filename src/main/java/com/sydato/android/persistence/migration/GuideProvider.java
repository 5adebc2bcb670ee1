package com.sydato.android.persistence.migration;

/**
 * The guide that a My Schedule item belongs to.
 */
public interface GuideProvider {

    /**
     * This is also the name of the guide's bundle folder.
     */
    String getProductIdentifier();

    int getGuideId();
}
