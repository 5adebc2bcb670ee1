package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;

/**
 * View model for sessions that only a signed-in user can add: signed out, the button asks to sign
 * in.
 */
public class RequireLoginViewModel extends DefaultViewModel {

    private final boolean loggedIn;

    public RequireLoginViewModel(SessionDetailsContext context, boolean added, boolean loggedIn, boolean waitlist) {
        super(added, context);
        this.loggedIn = loggedIn;
    }

    @Override
    protected String getMainAddText() {
        // Signed out, the label asks the user to sign in instead of offering to add the session.
        return loggedIn ? super.getMainAddText() : context.getString(R.string.SIGN_IN_TO_ADD_SESSION);
    }

    @Override
    protected int getMainAddIcon() {
        // Signed out, 0 is returned in place of the add icon; signed in, DefaultViewModel decides.
        return loggedIn ? super.getMainAddIcon() : 0;
    }
}
