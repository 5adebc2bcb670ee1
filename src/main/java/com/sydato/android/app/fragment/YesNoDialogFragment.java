/*
 * Shows a two-button confirmation dialog and reports the answer to one YesNoListener and the
 * closing of the dialog to one DismissListener. A subclass supplies the layout, title and button
 * labels. onCreateDialog builds a window with no title bar, and onCreateView inflates the subclass
 * layout, binds the title and both buttons, then hands the root view to the subclass hook. Button
 * clicks, back presses and outside touches all feed the same listener. The instance is retained
 * across configuration changes, so listeners set before showing survive a rotation.
 */
package com.sydato.android.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * Reusable dialog for prompting user for an
 * answer with yes or no.
 * <p/>
 * Implement the abstract methods to return the view
 * layout you want to use, the title and the positive and negative button
 * texts; set the listeners for positive, negative and dismiss.
 */
public abstract class YesNoDialogFragment extends DialogFragment {

    /**
     * Both are looked up in bindView and must exist in every layout, since their text is set
     * without a null check.
     */
    private Button positiveButton;
    private Button negativeButton;
    private DismissListener dismissListener;
    private YesNoListener listener;

    public interface YesNoListener {
        public void onPositive();
        public void onNegative();
    }

    public interface DismissListener {
        public void onDismiss();
    }

    /**
     * The layout inflated in onCreateView must contain positive_button and negative_button, and
     * may contain headerDialog for the title.
     */
    public abstract int getLayout();
    /**
     * This is a string resource id, turned into text by getTitleString.
     */
    public abstract int getTitle();
    public abstract int getPositiveText();
    public abstract int getNegativeText();

    // Subclass can do more view binding here.
    public abstract void onCreateView(View rootView);

    public void setDismissListener(DismissListener listener){
        this.dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps the fragment and its listener fields across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView(){
        // On rotation a retained fragment's dialog is torn down with its view. Clearing the
        // dismiss listener first keeps that teardown from reaching this fragment's onDismiss and
        // firing dismissListener.
        if (getDialog() != null && getRetainInstance()){
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container);
        bindView(rootView);
        onCreateView(rootView);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // This must run before the dialog gets its content, which DialogFragment adds later. The
        // transparent background below lets the layout draw its own frame.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void bindView(View rootView){
        positiveButton = (Button) rootView.findViewById(R.id.positive_button);
        negativeButton = (Button) rootView.findViewById(R.id.negative_button);
        TextView headerView = (TextView) rootView.findViewById(R.id.headerDialog);
        // The header is optional: a layout without headerDialog simply shows no title.
        if(headerView != null) {
            headerView.setText(getTitleString());
        }
        positiveButton.setText(getPositiveText());
        negativeButton.setText(getNegativeText());
        // The click only calls the listener and does not dismiss the dialog, so the listener must
        // do that if it is needed.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPositive();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onNegative();
                }
            }
        });
    }

    public String getTitleString() {
        return getResources().getString(getTitle());
    }

    public void setListener(YesNoListener listener){
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        // On back btn pressed or outside click.
        if (listener != null){
            // A back press or outside touch counts as a no, so onNegative fires for these as well
            // as for the negative button.
            listener.onNegative();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs after onCancel as well as after an explicit dismiss, so dismissListener hears
        // every way the dialog closes.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
