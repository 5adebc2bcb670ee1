/*
 * Names the database "<dbName>:<productIdentifier>", plus ":<suffix>" when a suffix is given, and
 * keeps it in that guide's bundle directory.
 */
package com.sydato.android.cache;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.persistence.GuideBundle;

public abstract class GuideSpecificCache extends Cache {

    private String mProductIdentifier;

    public GuideSpecificCache(Context context, String dbName, String productIdentifier, String suffix) {
        // With a null or empty suffix, ("feed", "abc") gives "feed:abc"; with suffix "9" it gives
        // "feed:abc:9".
        super(context, String.format("%s:%s%s%s", dbName, productIdentifier, TextUtils.isEmpty(suffix) ? "" : ":", TextUtils.isEmpty(suffix) ? "" : suffix));
        mProductIdentifier = productIdentifier;
    }

    @Override
    protected String getCacheLocationPath(Context context) {
        return GuideBundle.getGuideBundleRootPath(mProductIdentifier, context);
    }
}
