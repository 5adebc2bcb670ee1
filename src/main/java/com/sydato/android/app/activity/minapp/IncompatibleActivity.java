package com.sydato.android.app.activity.minapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * Tells the user that this version of the app is no longer served, in the API host's words when
 * it gave them.
 */
public class IncompatibleActivity extends AppCompatActivity {

    public static void start(Context context, String message) {
        // The message may be null; the screen then shows its own update text.
        context.startActivity(new Intent(context, IncompatibleActivity.class).putExtra("message", message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incompatible);
        String message = getIntent().getStringExtra("message");
        ((TextView) findViewById(R.id.incompatibleMessage)).setText(
                TextUtils.isEmpty(message) ? getString(R.string.APP_UPDATE_REQUIRED) : message);
    }
}
