/*
 * Replaces the spinner's own popup with an AlertDialog listing the adapter's options. A pick in
 * the dialog goes through setSelection(), which compares it with the current position before
 * selecting it. The listener then fires on a real change or, when notifyOnReselect is set, on
 * every pick. The dialog is kept so dismiss() can close it.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A spinner of text options that opens as a dialog. Its listener can be told of every pick, the
 * option already selected included, so a one-option spinner works as a menu.
 */
public class ComponentSpinner extends AppCompatSpinner {

    public enum SpinnerMode {
        /**
         * DIALOG is the only value; the constructor passes MODE_DIALOG to the base spinner.
         */
        DIALOG
    }

    private final ArrayAdapter<String> adapter;
    /**
     * Separate from the base class's listener and set only through the two-argument setter below;
     * setSelection() is the only place it is called.
     */
    private OnItemSelectedListener listener;
    private boolean notifyOnReselect;
    private AlertDialog dialog;

    public ComponentSpinner(Context context, SpinnerMode mode, List<String> options) {
        super(context, android.widget.Spinner.MODE_DIALOG);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options);
        setAdapter(adapter);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener, boolean notifyOnReselect) {
        this.listener = listener;
        this.notifyOnReselect = notifyOnReselect;
    }

    @Override
    public boolean performClick() {
        // A new dialog is built on each click, and the field then points at the latest one.
        dialog = new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setSelection(which);
                        dialogInterface.dismiss();
                    }
                })
                .show();
        // Returning true reports the click as handled.
        return true;
    }

    @Override
    public void setSelection(int position) {
        // Must be read before super.setSelection() moves the selection.
        boolean changed = position != getSelectedItemPosition();
        super.setSelection(position);
        if (listener != null && (changed || notifyOnReselect)) {
            listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
