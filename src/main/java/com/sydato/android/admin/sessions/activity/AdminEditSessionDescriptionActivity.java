/*
 * Edits a session description in a single text field and returns it to the caller as an activity
 * result. Callers start it for result with REQUEST_CODE and may pass an initial description. The
 * done action returns RESULT_OK with the text under RESULT_STRING, and home returns
 * RESULT_CANCELED with no data.
 */
package com.sydato.android.admin.sessions.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;

public class AdminEditSessionDescriptionActivity extends AppCompatActivity {

    /**
     * Callers compare the request code in onActivityResult against this value to recognise this
     * screen's result.
     */
    public static final int REQUEST_CODE = 4040;
    public static final String RESULT_STRING = "description";
    private static final String DESCRIPTION_KEY = "initial_description";

    private AppCompatEditText editText;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AdminEditSessionDescriptionActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void start(Activity activity, String session) {
        Intent intent = new Intent(activity, AdminEditSessionDescriptionActivity.class);
        intent.putExtra(DESCRIPTION_KEY, session);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_session_description);

        editText = (AppCompatEditText) findViewById(R.id.editText);

        // An empty or absent initial description leaves the field blank; the debug message is
        // logged in that case as well, not only when the intent is null.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(DESCRIPTION_KEY))) {
            editText.setText(getIntent().getStringExtra(DESCRIPTION_KEY));
        } else {
            Log.d("EditSession", "intent was null!");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.DESCRIPTION);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.admin_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isOptionsItemHandled = true;

        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (item.getItemId() == R.id.adminAction) {
            Intent intent = new Intent();
            // The text is returned even when it is empty, so the caller can receive an empty
            // string.
            intent.putExtra(RESULT_STRING, editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            isOptionsItemHandled = false;
        }

        // False passes unknown items on to the framework.
        return isOptionsItemHandled;
    }
}
