/*
 * Screen for creating or editing a session. The start overloads put the guide id in the extras
 * and, when editing, the session under SESSION_KEY; the presence of that key picks the action bar
 * title and the menu, either save or create. The layout's EditSessionView does the work: the admin
 * action calls its save, and home finishes the activity.
 */
package com.sydato.android.admin.sessions.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.admin.sessions.ui.EditSessionView;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;

public class AdminEditSessionActivity extends ObservableActivity {

    /**
     * Extra key whose presence marks edit mode; onCreate and onCreateOptionsMenu both check for
     * it.
     */
    public static String SESSION_KEY = "session";

    private EditSessionView view;

    public static void start(Context context, int guideId) {
        Intent intent = createIntent(context);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    public static void start(Context context, int guideId, Session session) {
        Intent intent = createIntent(context);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra(SESSION_KEY, session);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_create_session);
        this.view = (EditSessionView)findViewById(R.id.editCreateSessionView);

        ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(getIntent().getExtras().containsKey(SESSION_KEY) ? R.string.ADMIN_SCHEDULE_EDIT_SESSION : R.string.ADMIN_SCHEDULE_NEW_SESSION);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(getIntent().getExtras().containsKey(SESSION_KEY) ? R.menu.admin_save : R.menu.admin_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.adminAction) {
            // Saving is handed to the view, and the activity does not finish here.
            view.save();
        } else {
            isHandled = false;
        }

        // Returning false passes unknown items on to the framework.
        return isHandled;
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, AdminEditSessionActivity.class);
    }
}
