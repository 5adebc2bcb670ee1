package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;

/**
 * The guide's menu: the items of the current item's folder, scrolled. It belongs to a
 * GuideActivity, whose guide it shows.
 */
public class MenuView extends ScrollView {

    private final MenuItemsView itemsView;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is built in code, not from XML. It is the ScrollView's single child.
        itemsView = new MenuItemsView(context, null);
        addView(itemsView);
    }

    public void setItemListener(MenuItemsView.ItemListener listener) {
        itemsView.setItemListener(listener);
        // Setting the listener also fills the list, so the menu stays empty until this is called.
        refreshFolder();
    }

    /**
     * Shows the items of the current item's folder.
     */
    public void refreshFolder() {
        MenuItemsPersistence menu = getMenu();
        itemsView.setItems(menu.getCurrentItems(), menu.getCurrentItem());
    }

    /**
     * Marks the current item anew.
     */
    public void refreshItems() {
        // This does the same full rebuild as refreshFolder, which marks the current item by id.
        refreshFolder();
    }

    private MenuItemsPersistence getMenu() {
        // The view must be inflated under a GuideActivity, or this cast throws a
        // ClassCastException.
        return Persistence.MENU_ITEMS_PERSISTENCE.get(((GuideActivity) getContext()).guideId);
    }
}
