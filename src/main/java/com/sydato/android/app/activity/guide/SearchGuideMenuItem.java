/*
 * Adds a "Find guides" option to the options menu when Build.isNormal(context) holds. Choosing it
 * opens the guides screen with its search already open, so the user can look for another guide.
 */
package com.sydato.android.app.activity.guide;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.app.activity.GuidesActivity;
import com.sydato.android.controller.Build;

/**
 * "Find guides", in the app of every guide: the guides screen with its search open, to get
 * another guide besides this one.
 */
public class SearchGuideMenuItem implements MenuDelegate {

    private final Context context;

    public SearchGuideMenuItem(Context context, long guideId) {
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // The item appears only under the same condition as the "My guides" item.
        if (Build.isNormal(context)) {
            menu.add(Menu.NONE, R.id.menu_search_guides, Menu.NONE, R.string.FIND_GUIDES);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false for other ids leaves them to whatever else handles the menu.
        if (menuItem.getItemId() != R.id.menu_search_guides) {
            return false;
        }
        // Passing true opens the search directly; MyGuideMenuItem passes false for the plain list.
        GuidesActivity.start(context, true);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public void onContextItemSelected(MenuItem item) {
    }
}
