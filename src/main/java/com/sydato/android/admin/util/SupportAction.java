/*
 * Opens the admin support screen for a guide id given directly, so it carries no menu item and
 * getItem returns null.
 */
package com.sydato.android.admin.util;

import android.content.Context;

import com.sydato.android.admin.support.AdminSupportActivity;

public class SupportAction extends AdminToolsAction {
    private int guideId;

    public SupportAction(String title, int id) {
        super(null, title);
        guideId = id;
    }

    @Override
    public void launchAction(Context c) {
        AdminSupportActivity.start(c, guideId);
    }
}
