/*
 * Makes a GuideBundle for a product identifier, handing it the application context to resolve its
 * folder.
 */
package com.sydato.android.persistence;

import android.content.Context;

public class GuideBundleFactory {

    public static GuideBundle get(String productIdentifier, Context context) {
        return new GuideBundle(context.getApplicationContext(), productIdentifier);
    }
}
