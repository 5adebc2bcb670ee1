package com.sydato.android.app.activity;

/**
 * A screen that says why the user would sign in.
 */
public interface SignInProvider {

    /**
     * The text shown as the reason to sign in on this screen.
     */
    String getSignInText();
}
