/*
 * Edits a free-text note that is stored in the app-private "NOTES" SharedPreferences under a key
 * that start builds from the guide, module and object ids. onCreate loads the stored note into the
 * text field. onPause writes the trimmed text back, or removes the entry when the text is blank,
 * so the note is saved whichever way the user leaves the screen.
 */
package com.sydato.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * The user's own note on an item of a guide, kept on the device; it is saved as the screen closes.
 */
public class EditDetailsNoteActivity extends ObservableActivity {

    private static final String PREFERENCES = "NOTES";

    private EditText noteText;
    private String key;

    public static void start(Activity activity, int moduleId, String objectId, int guideId) {
        Intent intent = new Intent(activity, EditDetailsNoteActivity.class);
        // The key joins the ids with underscores, guide first: guide 5, module 2 and object "a7"
        // give "5_2_a7". onCreate and onPause read and write the entry under exactly this string.
        intent.putExtra("key", guideId + "_" + moduleId + "_" + objectId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        key = getIntent().getStringExtra("key");
        noteText = (EditText) findViewById(R.id.noteText);
        // On recreation the EditText restores the text the user had typed, so the note is loaded
        // from preferences only on first creation; otherwise unsaved edits would be overwritten.
        if (savedInstanceState == null) {
            noteText.setText(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, ""));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // Trimming makes a note of only spaces count as empty, so it deletes the entry instead of
        // storing whitespace.
        String note = noteText.getText().toString().trim();
        if (note.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, note);
        }
        // apply commits the change in memory and writes it to disk asynchronously, so onPause does
        // not block on file I/O.
        editor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
