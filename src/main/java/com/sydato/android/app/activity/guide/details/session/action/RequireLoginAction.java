/*
 * Action for sessions that require sign-in. Adding while signed out opens the sign-up flow for a
 * result; an OK result re-reads the current user and retries the add, and any other result sets
 * alertValue to 0. Removal keeps the base behaviour.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.util.GlobalsUtil;

public class RequireLoginAction extends Action {

    private final static int REQUEST_CODE = 10;
    private boolean loggedIn;

    public RequireLoginAction(SessionActionView view, boolean added, boolean loggedIn) {
        super(view, added);
        this.loggedIn = loggedIn;
    }

    @Override
    protected void onUserFinishAdding() {
        if (loggedIn) {
            super.onUserFinishAdding();
        } else if (alertValue != -1) {
            // The literal 10 equals REQUEST_CODE, which handleActivityResult checks for.
            SignUpForkActivity.startForResult(activity, 10);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            loggedIn = GlobalsUtil.CURRENT_USER != null;
            onUserFinishAdding();
        } else {
            alertValue = 0;
        }
    }

}
