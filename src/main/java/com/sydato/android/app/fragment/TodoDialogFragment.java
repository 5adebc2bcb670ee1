/*
 * A YesNoDialogFragment whose layout, title and button labels come from the getters below, filled
 * from the "title" and "location" arguments set in newInstance(). The text box starts with the
 * title for the user to edit, and getPoiText() reads it as it stands.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * Asks for the text of a to-do item about a point of interest, starting with the point's name;
 * the point's place is shown beneath.
 */
public class TodoDialogFragment extends YesNoDialogFragment {

    private EditText textView;

    public static TodoDialogFragment newInstance(String title, String location) {
        TodoDialogFragment fragment = new TodoDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("location", location);
        fragment.setArguments(arguments);
        return fragment;
    }

    public String getPoiText() {
        // Valid only after onCreateView has found the text box.
        return textView.getText().toString();
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_todo;
    }

    @Override
    public int getTitle() {
        return R.string.INFO_TODO;
    }

    @Override
    public int getPositiveText() {
        return R.string.ADD;
    }

    @Override
    public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override
    public void onCreateView(View rootView) {
        textView = (EditText) rootView.findViewById(R.id.todoText);
        // The box is prefilled, so accepting it unchanged gives the name alone.
        textView.setText(getArguments().getString("title"));
        ((TextView) rootView.findViewById(R.id.dialogMessage)).setText(getArguments().getString("location"));
    }
}
