/*
 * End-to-end account tests that drive real activities under Robolectric against the server held by
 * `world`. They cover password login, sign-up, single sign-on, logout, refused sessions, settings
 * edits, Twitter linking, to-do lists across sign-outs, and field validation. Each test builds a
 * fresh AppWorld in setUp and stops it in tearDown. `world.signIn` puts a user into the signed-in
 * state directly, while the UI tests type into views, click, and then poll with `AppWorld.waitFor`
 * because a click's outcome arrives later. Results are read back from the shared
 * `GlobalsUtil.CURRENT_USER` and `SessionState`, so the assertions check the app's global state
 * and not only the screens.
 */
package com.sydato.android.app.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import com.sydato.android.R;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        // A new world per test; its context and server are what every test below talks to.
        world = new AppWorld();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the world so the next test's setUp starts with its own.
        world.stop();
    }

    @Test
    public void aUserLogsInAndAWrongPasswordIsToldNotLetIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The error text turning non-empty signals that the refusal has been handled; only after
        // that is it meaningful to check that no user was set.
        AppWorld.waitFor(() -> ((TextView) login.findViewById(R.id.loginError)).getText().length() > 0);
        assertNull(GlobalsUtil.CURRENT_USER);

        ((EditText) login.findViewById(R.id.loginPassword)).setText("password1");
        // Same form with the right password; the activity finishing is the sign of success, after
        // which its result code and the stored user are checked.
        login.findViewById(R.id.loginButton).performClick();
        AppWorld.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1001", GlobalsUtil.CURRENT_USER.getIdLegacy());
        // The session flag must agree with the global user, as other tests read either one.
        assertTrue(SessionState.getInstance(world.context).isUserLoggedIn());
    }

    @Test
    public void aNewAccountIsSignedUpAndSignedIn() throws Exception {
        final SignUpForkActivity signUp = Robolectric.buildActivity(SignUpForkActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.signUpFirstName)).setText("Dana");
        ((EditText) signUp.findViewById(R.id.signUpLastName)).setText("Ruiz");
        ((EditText) signUp.findViewById(R.id.signUpEmail)).setText("dana@example.com");
        ((EditText) signUp.findViewById(R.id.signUpPassword)).setText("password4");
        signUp.findViewById(R.id.signUpButton).performClick();
        // Sign-up ends like login: the activity finishes with RESULT_OK and the new user becomes
        // the current one.
        AppWorld.waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals("Dana", GlobalsUtil.CURRENT_USER.getFirstName());
    }

    @Test
    public void theSignOnPageEndsInATokenThatSignsTheUserIn() throws Exception {
        // The url extra is only a path; the assertion below shows the activity loads it against
        // the server's base URL.
        Intent intent = new Intent(world.context, SSOLoginActivity.class).putExtra("url", "/sso/login/");
        final SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, intent).setup().get();
        WebView page = (WebView) sso.findViewById(R.id.webView);
        assertEquals(world.server.url() + "/sso/login/", shadowOf(page).getLastLoadedUrl());

        String token = world.server.signIn("ben@example.com");
        // A token the server issued for ben is handed to the page's WebViewClient as if the page
        // had navigated to the done URL with it in the jwt parameter, so the activity must read
        // the token out of that URL and sign in with it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, world.server.url() + "/sso/done/?jwt=" + token);
        AppWorld.waitFor(sso::isFinishing);
        assertEquals("1002", GlobalsUtil.CURRENT_USER.getIdLegacy());
    }

    @Test
    public void settingsLogTheUserOutAndARefusedSessionSignsOut() throws Exception {
        world.signIn("ann@example.com");
        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        settings.findViewById(R.id.logOutButton).performClick();
        // Logging out finishes the settings screen at once, so no waiting is needed before these
        // checks.
        assertTrue(settings.isFinishing());
        assertFalse(SessionState.getInstance(world.context).isUserLoggedIn());

        world.signIn("ann@example.com");
        // A 500 is not an authorization failure: the call returns false and the session survives.
        assertFalse(AccountUtil.consumeNotAuthorizedError(world.context, ErrorResponse.fromStatus(500), false));
        assertTrue(SessionState.getInstance(world.context).isUserLoggedIn());
        // A 401 is consumed, returning true, and signs the user out.
        assertTrue(AccountUtil.consumeNotAuthorizedError(world.context, ErrorResponse.fromStatus(401), false));
        assertFalse(SessionState.getInstance(world.context).isUserLoggedIn());
    }

    @Test
    public void aRefusedEmailChangeSavesNoneOfTheSettings() throws Exception {
        world.signIn("ben@example.com");
        final EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        ((android.widget.EditText) settings.findViewById(R.id.settingsEmail)).setText("ann@example.com");
        ((android.widget.EditText) settings.findViewById(R.id.settingsPosition)).setText("Art Director");
        settings.findViewById(R.id.settingsSave).performClick();
        // Waits for the exact refusal message, since the new email already belongs to another
        // account.
        AppWorld.waitFor(() -> "An account with this email already exists.".contentEquals(((TextView) settings.findViewById(R.id.settingsError)).getText()));
        // waitFor cannot wait for something not to happen, so a short sleep gives any save that
        // might follow the refusal time to land before the check.
        Thread.sleep(300);
        // Designer is the position this user already had; Art Director, typed into the same form,
        // must not have been stored.
        assertEquals("Designer", GlobalsUtil.CURRENT_USER.getAppProfile().getPosition());
    }

    @Test
    public void aTwitterAccountIsLinkedThroughTheSignInPageOfTheServer() throws Exception {
        world.signIn("ann@example.com");
        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        // Finds the Twitter label, steps up to its row, and takes that row's link button, so the
        // click goes to the right provider.
        final TextView link = (TextView) ((android.view.View) AppWorld.findText(settings.getWindow().getDecorView(), "Twitter").getParent())
                .findViewById(R.id.linkButton);
        link.performClick();
        AppWorld.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("SIGN_IN") != null);
        // The sign-in page is the fragment tagged SIGN_IN, whose view is a WebView.
        WebView page = (WebView) settings.getSupportFragmentManager().findFragmentByTag("SIGN_IN").getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(world.server.url() + "/oauth/authenticate?oauth_token="));

        // The page's form, answered with a screen name, goes on to the callback with the verifier.
        okhttp3.Request authorize = new okhttp3.Request.Builder().url(world.server.url() + "/oauth/authorized?screen_name=annlee&"
                + url.substring(url.indexOf("oauth_token="))).build();
        // Redirects are not followed so that the Location header, the callback URL with the
        // verifier, can be fed to the WebViewClient as the page's next navigation.
        try (okhttp3.Response answer = new okhttp3.OkHttpClient.Builder().followRedirects(false).build().newCall(authorize).execute()) {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, answer.header("Location"));
        }
        AppWorld.waitFor(() -> "Linked".contentEquals(link.getText()));
        // The linked account's name is the screen name given to the authorize step with an @ in
        // front.
        assertEquals("@annlee", GlobalsUtil.CURRENT_USER.getUserAccountList().get(0).getName());
    }

    @Test
    public void aUserWhoLogsOutAndInAgainHasOneToDoListWithItsItems() throws Exception {
        // Ann adds her to-do signed in; Cho adds hers signed out, before she logs in.
        for (String email : new String[] {"ann@example.com", "cho@example.com"}) {
            // The app's database outlives a test; earlier tests' lists are not this user's.
            com.sydato.android.util.TodoUtil.clearTodoDb(world.context);
            // Ann signs in before adding her item and syncs it up herself; Cho adds hers while
            // signed out, so her sign-in must carry it up.
            boolean signedInFirst = email.startsWith("ann");
            if (signedInFirst) {
                world.signIn(email);
            }
            com.sydato.android.DaoSession session = new com.sydato.android.persistence.GuidebookDatabase(world.context).newAppSession();
            com.sydato.android.TodoList list = new com.sydato.android.persistence.TodoListGetter(world.context, session, 1).get();
            new com.sydato.android.persistence.TodoItemBuilder().setTodoList(list).setTitle("Espresso").build(world.context, session);
            if (signedInFirst) {
                com.sydato.android.util.TodoUtil.syncUp(world.context);
            } else {
                world.signIn(email);
            }
            final com.sydato.android.controller.sync.TodoVersionManager versions = new com.sydato.android.controller.sync.TodoVersionManager();
            // A nonzero last-synced-up time shows the item reached the server on either path.
            AppWorld.waitFor(() -> versions.getLastSyncedUp(world.context) > 0);

            // Signing out and back in makes the app load this user's lists again; one item and one
            // visible list are expected, not a second copy of the list already held locally.
            AccountUtil.setUserSignedOut(world.context);
            world.signIn(email);
            // A fresh session is opened after sign-in so the counts read the database as it stands
            // then.
            final com.sydato.android.DaoSession again = new com.sydato.android.persistence.GuidebookDatabase(world.context).newAppSession();
            AppWorld.waitFor(() -> again.getTodoItemDao().count() == 1);
            assertEquals(1, again.getTodoListDao().queryBuilder().where(com.sydato.android.TodoListDao.Properties.Hidden.eq(false)).count());
            // Each pass ends signed out, so Cho's pass starts with no user.
            AccountUtil.setUserSignedOut(world.context);
        }
    }

    @Test
    public void profileFieldsAreCheckedBeforeTheyAreSent() {
        // An empty email counts as valid here, while a bare "ann@" does not.
        assertTrue(AccountUtil.validateEmail(world.context, ""));
        assertTrue(AccountUtil.validateEmail(world.context, "ann@example.com"));
        assertFalse(AccountUtil.validateEmail(world.context, "ann@"));
        java.util.Locale locale = java.util.Locale.getDefault();
        // Runs the check under the Turkish default locale, where case mapping of the letter i
        // differs from English; the finally block restores the earlier default so later tests are
        // unaffected.
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            assertTrue(AccountUtil.validateEmail("minji@mail.example"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // An empty first name fails even with a last name present.
        assertFalse(AccountUtil.validateName(world.context, "", "Lee"));
        // A website with no scheme is still accepted.
        assertTrue(AccountUtil.validateWebsite(world.context, "acme.example"));
    }
}
