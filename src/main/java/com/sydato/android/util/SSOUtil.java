/*
 * Starts the single-sign-on login screen for a result, but only when the account setup marks the
 * build as an SSO client.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;

import com.sydato.android.app.activity.SSOLoginActivity;

/**
 * Sends the user of a single-sign-on build to its login page.
 */
public class SSOUtil {

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final SSOUtil INSTANCE = new SSOUtil();

    public static SSOUtil getInstance() {
        return INSTANCE;
    }

    public void checkAndInitiateSSOLogin(Activity activity, Context context, int requestCode) {
        // Otherwise nothing starts, and no result arrives for requestCode.
        if (AccountUtil.isSSOClient(context)) {
            SSOLoginActivity.startForResult(activity, requestCode);
        }
    }
}
