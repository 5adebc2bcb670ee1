package com.sydato.android.app.activity.menuitem_card;

import android.net.Uri;

import com.sydato.android.guide.GuideMenuItem;

/**
 * A menu item shown as a card. How much the card shows is its display type, the "display"
 * parameter of the item's link: "low" (title and icon), "medium" (a few rows of its contents) or
 * "high" (rows with images); medium when not given.
 */
public class MenuItemCard {

    private final GuideMenuItem item;
    private final String displayType;

    public MenuItemCard(GuideMenuItem item) {
        this.item = item;
        // Only the link's "display" parameter is read. An item with "?display=high" gets high, and
        // an item without a link gets medium.
        String display = item.getUrl() != null ? Uri.parse(item.getUrl()).getQueryParameter("display") : null;
        this.displayType = display != null ? display : "medium";
    }

    public GuideMenuItem getItem() {
        return item;
    }

    public long getId() {
        return item.getId();
    }

    public String getTitle() {
        return item.getName();
    }

    /**
     * A value other than the three known ones, such as "tall", makes all three of these checks
     * false.
     */
    public boolean isDisplayTypeLow() {
        return "low".equals(displayType);
    }

    public boolean isDisplayTypeMedium() {
        return "medium".equals(displayType);
    }

    public boolean isDisplayTypeHigh() {
        return "high".equals(displayType);
    }
}
