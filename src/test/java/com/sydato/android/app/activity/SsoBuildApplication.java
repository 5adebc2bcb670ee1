/*
 * Wraps the application's resources so that a lookup of the sign-on url text returns a fixed path
 * and every other text lookup goes to the real resources.
 */
package com.sydato.android.app.activity;

import android.content.res.Resources;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;

/**
 * The app as a single-sign-on build has it: its resources name a sign-on page.
 */
public class SsoBuildApplication extends GuidebookApplication {

    private Resources resources;

    @Override
    public Resources getResources() {
        // Built on first use and kept, so every later call returns the same wrapper.
        if (resources == null) {
            final Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public CharSequence getText(int id) {
                    return id == R.string.gb_sso_login_url ? "/sso/login/" : base.getText(id);
                }
            };
        }
        return resources;
    }
}
