/*
 * Holds process-wide state about the signed-in user and the loaded guide, read directly by other
 * utilities.
 */
package com.sydato.android.util;

import com.sydato.android.rest.model.User;

import java.util.HashSet;

public class GlobalsUtil {
    public static User CURRENT_USER = null;
    public static Guide GUIDE = null;
    public static long GUIDE_ID;
    public static long GUIDE_OWNER_ID;
    public static HashSet<Long> GUIDES_ATTENDING = new HashSet<Long>();
    public static long CURRENT_SESSION_ID;

    // Reset all globals
    public static void reset() {
        CURRENT_USER = null;
        // -1 marks each id as unset.
        GUIDE_ID = -1L;
        GUIDE_OWNER_ID = -1L;
        CURRENT_SESSION_ID = -1L;
        GUIDES_ATTENDING.clear();
        GUIDE = null;
    }

    /**
     * Ignores a null guide or one with id 0 or less, leaving the previous guide and ids in place.
     */
    public static void setGuide(Guide guide) {
        if (guide != null && guide.getGuideId() > 0) {
            GUIDE = guide;
            GUIDE_ID = guide.getGuideId();
            GUIDE_OWNER_ID = guide.getOwnerId();
        }
    }

}
