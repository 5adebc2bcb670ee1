/*
 * Runs the button action for limited-capacity sessions. Removing an already added session first
 * shows an unregister confirmation dialog, and only a positive answer runs the base action. Adding
 * while signed out opens the sign-up flow for a result; an OK result re-reads the current user and
 * retries the add, while any other result sets alertValue to 0.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.app.fragment.UnregisterDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.util.GlobalsUtil;

public class LimitedAction extends Action implements YesNoDialogFragment.YesNoListener {

    /**
     * Matched in handleActivityResult; RequireLoginAction uses the same value 10.
     */
    private final static int REQUEST_CODE = 10;
    private final boolean added;
    private boolean loggedIn;
    private UnregisterDialogFragment dialog;

    public LimitedAction(SessionActionView view, boolean added, boolean loggedIn) {
        super(view, added);
        this.loggedIn = loggedIn;
        this.added = added;
    }

    @Override
    public void onPositive() {
        // Calls super.run rather than run, so a confirmed removal goes straight to the base action
        // instead of reopening this dialog.
        super.run();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNegative() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void run() {
        if (added) {
            showConfirmation();
        } else {
            super.run();
        }
    }

    @Override
    protected void onUserFinishAdding() {
        if (loggedIn) {
            super.onUserFinishAdding();
        } else if (alertValue != -1) {
            SignUpForkActivity.startForResult(activity, REQUEST_CODE);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Recomputed from the current user rather than set to true, so if no user exists after
            // an OK result the call below may start sign-up again.
            loggedIn = GlobalsUtil.CURRENT_USER != null;
            onUserFinishAdding();
        } else {
            alertValue = 0;
        }
    }

    private void showConfirmation() {
        // Reuses a dialog already registered under the tag instead of creating a second one;
        // either way this action becomes its listener before it is shown.
        dialog = (UnregisterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNREGISTER_DIALOG");

        if (dialog == null) {
            dialog = UnregisterDialogFragment.create();
        }

        dialog.setListener(this);
        dialog.show(activity.getSupportFragmentManager(), "UNREGISTER_DIALOG");
    }

}
