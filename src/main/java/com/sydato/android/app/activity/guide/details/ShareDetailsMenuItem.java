/*
 * Adds an always-visible Share action to a details page. Choosing it builds a plain-text message
 * and sends it through the system chooser. Sessions get a formatted text with both the session's
 * and the guide's names; any other module shares the guide's name alone.
 */
package com.sydato.android.app.activity.guide.details;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;

/**
 * The Share item of a details page: sends the item's name and its guide's name to an app that the
 * user picks.
 */
public class ShareDetailsMenuItem implements MenuDelegate {

    private final Activity activity;
    private final Guide guide;
    private final Object module;

    public ShareDetailsMenuItem(Activity activity, Guide guide, Object module) {
        this.activity = activity;
        this.guide = guide;
        this.module = module;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps the share icon in the action bar instead of the overflow
        // menu.
        menu.add(Menu.NONE, R.id.share_details, Menu.NONE, R.string.SHARE)
                .setIcon(R.drawable.ic_actionbar_share)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.share_details) {
            return false;
        }
        // Only a GuideEvent gets the SHARE_DETAILS_TEXT format with its own name and the guide's
        // name; a point of interest or the guide itself falls back to just the guide's name.
        String text = module instanceof GuideEvent
                ? activity.getString(R.string.SHARE_DETAILS_TEXT, ((GuideEvent) module).getName(), guide.getName())
                : guide.getName();
        // ACTION_SEND with text/plain lets any app that accepts plain text appear in the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser asks every time instead of using a remembered default
        // app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.SHARE)));
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public void onContextItemSelected(MenuItem item) {
    }
}
