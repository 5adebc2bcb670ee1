/*
 * Lists a guide's sessions and opens the session editor to create a new one. start puts the guide
 * id and product identifier in the extras, and onCreate sets up the SessionsView. onResume
 * refreshes the view and records a view event each time the screen returns, including after the
 * editor closes.
 */
package com.sydato.android.admin.sessions.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.ui.SessionsView;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;

public class AdminSessionsActivity extends AppCompatActivity {

    private SessionsView sessionsView;

    public static void start(Context context, int guideId, String productIdentifier) {

        Intent intent = new Intent(context, AdminSessionsActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        intent.putExtra("productIdentifier", productIdentifier);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_admin_sessions);
        sessionsView = (SessionsView)findViewById(R.id.sessionsView);

        // Tracking also runs in onResume, which follows onCreate, so a fresh launch records the
        // view event twice.
        sessionsView.trackSessionsView();

        ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.SCHEDULE_TITLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isOptionsItemHandled = true;

        switch (item.getItemId()) {

            case android.R.id.home : finish(); break;

            case R.id.adminAction :
                // The guide id is read back from this activity's own extras. No session is passed,
                // so the editor opens in create mode.
                AdminEditSessionActivity.start(this, new GuideParams(getIntent().getExtras()).getGuideId());
                break;

            default : isOptionsItemHandled = false; break;
        }

        return isOptionsItemHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here reloads the list on return from the editor.
        sessionsView.refresh();
        sessionsView.trackSessionsView();
    }
}
