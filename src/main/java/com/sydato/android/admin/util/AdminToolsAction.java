/*
 * Base for admin tool entries: it holds an optional menu item and a display title, and each
 * subclass defines what launching opens.
 */
package com.sydato.android.admin.util;

import android.content.Context;

import com.sydato.android.guide.GuideMenuItem;

public abstract class AdminToolsAction {
    private GuideMenuItem item;
    private String title;

    public AdminToolsAction(GuideMenuItem item, String title) {
        this.item = item;
        this.title = title;
    }

    public GuideMenuItem getItem() {
        return this.item;
    }

    public String getTitle() {
        return this.title;
    }

    public abstract void launchAction(Context c);
}
