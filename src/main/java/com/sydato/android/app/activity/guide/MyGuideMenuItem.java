/*
 * Adds a "My guides" option to the options menu, but only when Build.isNormal(context) holds.
 * Choosing it opens the guides screen with its search closed.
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
 * "My guides", in the app of every guide: the guides on this device.
 */
public class MyGuideMenuItem implements MenuDelegate {

    private final Context context;

    public MyGuideMenuItem(Context context) {
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // When Build.isNormal is false, the item is never added, so onOptionsItemSelected never
        // sees its id.
        if (Build.isNormal(context)) {
            menu.add(Menu.NONE, R.id.menu_my_guides, Menu.NONE, R.string.MY_GUIDES);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item id is left unhandled by returning false.
        if (menuItem.getItemId() != R.id.menu_my_guides) {
            return false;
        }
        // The false flag opens the guides screen without its search; SearchGuideMenuItem passes
        // true to open it.
        GuidesActivity.start(context, false);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public void onContextItemSelected(MenuItem item) {
    }
}
