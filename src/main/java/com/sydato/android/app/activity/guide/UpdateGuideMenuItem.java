/*
 * Adds an "Update guide" option. Choosing it downloads the guide's latest version in a queued
 * Task, then either recreates the activity so it shows the new data or shows a connection error
 * toast.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.network.Task;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;

/**
 * "Update guide": downloads the guide's latest version, then shows the screen again on it.
 */
public class UpdateGuideMenuItem implements MenuDelegate {

    private final Activity activity;
    private final long guideId;

    public UpdateGuideMenuItem(Activity activity, long guideId) {
        this.activity = activity;
        this.guideId = guideId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // The item is always added, with no login or build check.
        menu.add(Menu.NONE, R.id.menu_update_guide, Menu.NONE, R.string.UPDATE_GUIDE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.menu_update_guide) {
            return false;
        }
        // The long id is cast to int for the lookup; null means the guide is not among the
        // downloaded ones, and then nothing is queued.
        final Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        if (guide != null) {
            // execute performs the download, and its Boolean comes back through getResult in
            // onPostExecute.
            new Task<Boolean>() {
                @Override
                protected Boolean execute() {
                    try {
                        // The download is keyed by the guide's product identifier, not by its id,
                        // and uses the application context.
                        GuideSet.download(activity.getApplicationContext(), guide.getProductIdentifier());
                        return true;
                    } catch (IOException e) {
                        // Only an IOException is turned into false; the toast below then asks the
                        // user to check the connection.
                        return false;
                    }
                }

                @Override
                protected void onPostExecute() {
                    if (getResult()) {
                        // Recreating the activity makes the screen rebuild itself from the freshly
                        // downloaded guide.
                        activity.recreate();
                    } else {
                        ToastUtil.showToastBottom(activity, R.string.ERROR_CHECK_CONNECTION);
                    }
                }
            }.queue();
        }
        // The selection counts as handled even when the guide was not found and nothing was
        // downloaded.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public void onContextItemSelected(MenuItem item) {
    }
}
