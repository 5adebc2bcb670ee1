/*
 * Logs a user in from an email and password form, and can mail a password reset for the typed
 * email. onCreate binds the views and wires the two buttons to login and resetPassword. Each of
 * these checks the email first and shows any problem through showError; otherwise it sends an
 * asynchronous RestClient request. A successful login stores the token and user through
 * AccountUtil and finishes with RESULT_OK, so a caller that used startForResult learns of it. A
 * sent reset only shows a toast and leaves the screen open.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.response.LoginResponse;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Logs the user in with email and password. Signed in, it finishes with RESULT_OK, so that what
 * waited for the login runs again. It also sends a password-reset mail for the email given.
 */
public class LoginActivity extends ObservableActivity {

    /**
     * These views are looked up once in onCreate and read by the click handlers, so the handlers
     * rely on onCreate having run.
     */
    private AppCompatAutoCompleteTextView mEmail;
    private EditText mPassword;
    private TextView mError;

    /**
     * Works from any context: FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start
     * the screen. No result comes back on this path.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * For callers that need the outcome: they get RESULT_OK only after a successful sign-in.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The up arrow enabled here is handled in onOptionsItemSelected, which just finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEmail = (AppCompatAutoCompleteTextView) findViewById(R.id.loginEmail);
        mPassword = (EditText) findViewById(R.id.loginPassword);
        mError = (TextView) findViewById(R.id.loginError);
        AccountUtil.attachEmailAutoCompleterAndAutoFill(mEmail);

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
    }

    /**
     * Wraps a string as a text/plain request body; every part of the login and reset requests is
     * sent this way.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void login() {
        String email = mEmail.getText().toString().trim();
        // The email is trimmed before it is checked and sent. An empty email gets
        // ENTER_VALID_EMAIL; otherwise any non-empty message from AccountUtil is shown as it is,
        // and nothing is sent.
        String error = AccountUtil.getValidateEmailError(this, email);
        if (email.isEmpty() || !error.isEmpty()) {
            showError(email.isEmpty() ? getString(R.string.ENTER_VALID_EMAIL) : error);
            return;
        }
        // The password goes untrimmed, as typed, inside a JSON object that is serialized to a
        // string for the third text part.
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", email);
        credentials.addProperty("password", mPassword.getText().toString());
        // The body is parsed as LoginResponse, the type onSuccess casts to; "login" names the
        // AccountApi call, and the three text parts after the callback are its arguments.
        new RestClient(LoginResponse.class).requestAsync(AccountApi.class, "login", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                LoginResponse login = (LoginResponse) response.body();
                // The sign-in is stored before finish, so the caller that runs its action again
                // already sees a signed-in user.
                AccountUtil.setUserSignedIn(login.getJwt(), login.getUser(), LoginActivity.this);
                setResult(RESULT_OK);
                finish();
            }

            // A thrown error means no response arrived, so it is shown as a connection problem; a
            // response that arrived but failed is shown as a refused login.
            @Override
            public void onFailure(Throwable throwable) {
                showError(getString(R.string.ERROR_CHECK_CONNECTION));
            }

            @Override
            public void onFailure(Response<Object> response) {
                showError(getString(R.string.LOGIN_FAILED));
            }
        }, text("gb"), text(getPackageName()), text(credentials.toString()));
    }

    private void resetPassword() {
        String email = mEmail.getText().toString().trim();
        // Reset uses a plain yes/no email check and shows the same ENTER_VALID_EMAIL for both an
        // empty and an invalid email.
        if (email.isEmpty() || !AccountUtil.validateEmail(email)) {
            showError(getString(R.string.ENTER_VALID_EMAIL));
            return;
        }
        new RestClient().requestAsync(AccountApi.class, "resetPassword", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                // The screen stays open after the mail is sent, so the user can log in with the
                // new password here.
                ToastUtil.showToastBottom(LoginActivity.this, R.string.PASSWORD_RESET_SENT);
            }

            @Override
            public void onFailure(Throwable throwable) {
                showError(getString(R.string.ERROR_CHECK_CONNECTION));
            }

            @Override
            public void onFailure(Response<Object> response) {
                showError(getString(R.string.ERROR));
            }
        }, text(email));
    }

    /**
     * Once shown, the error view stays visible; each later error only replaces its text.
     */
    private void showError(String error) {
        mError.setText(error);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing with the up arrow sets no result, so a caller waiting for one gets
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
