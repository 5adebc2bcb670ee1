package com.sydato.android.persistence;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * What the app knows of a downloaded guide outside its database.
 */
public class GuidePersistence {

    /**
     * Null when the guide is not downloaded.
     */
    public String getProductIdentifier(int guideId) {
        // Only downloaded guides are searched, not every known one.
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        return guide != null ? guide.getProductIdentifier() : null;
    }
}
