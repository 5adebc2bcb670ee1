package com.sydato.android.app.activity.guide;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.controller.sync.MyScheduleItemAsyncEdge;
import com.sydato.android.network.ExternalSyncTimeout;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;

/**
 * "Sync schedule", for a signed-in user: sends the My Schedule changes up and fetches the
 * server's, such as sessions added elsewhere, and waits for the guide's import from an outside
 * system, which a push ends.
 */
public class MysSyncMenuItem implements MenuDelegate {

    private final Context context;
    private final long guideId;

    public MysSyncMenuItem(Context context, long guideId) {
        this.context = context;
        this.guideId = guideId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // The item is listed only while a user is signed in.
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            menu.add(Menu.NONE, R.id.menu_mys_sync, Menu.NONE, R.string.SYNC_SCHEDULE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false leaves other ids to the other menu delegates.
        if (menuItem.getItemId() != R.id.menu_mys_sync) {
            return false;
        }
        // Local schedule changes are sent up before the server's are fetched.
        MyScheduleItemAsyncEdge edge = MyScheduleItemAsyncEdge.getInstance(context);
        edge.syncUp();
        edge.syncDown();
        new MysSessionState(context).setSetupState(1);
        // The timeout is given the application context, so it does not hold the current screen.
        // The cast keeps only the low 32 bits of the long id.
        ExternalSyncTimeout.start(context.getApplicationContext(), (int) guideId);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public void onContextItemSelected(MenuItem item) {
    }
}
