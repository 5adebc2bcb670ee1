/*
 * Creates an account from name, email and password, or sends the user on to LoginActivity, and
 * finishes with RESULT_OK once they are signed in either way. signUp checks the fields in order
 * and shows only the first problem. A valid form goes to the server in a Task, and its
 * onPostExecute either signs the user in or maps the failure status to a message. A login started
 * from here reports back through onActivityResult, which passes RESULT_OK on to this screen's own
 * caller.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.Constants;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Where a user who has to be signed in for something comes: they make an account, or go on to log
 * in. Signed in either way, it finishes with RESULT_OK.
 */
public class SignUpForkActivity extends ObservableActivity {

    /**
     * Request code for the LoginActivity started from this screen; onActivityResult acts only on
     * this code.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    private EditText mFirstName;
    private EditText mLastName;
    private AppCompatAutoCompleteTextView mEmail;
    private EditText mPassword;
    private TextView mError;

    /**
     * Overloads for an activity and a fragment caller, so each gets the result in its own
     * onActivityResult.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SignUpForkActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SignUpForkActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFirstName = (EditText) findViewById(R.id.signUpFirstName);
        mLastName = (EditText) findViewById(R.id.signUpLastName);
        mEmail = (AppCompatAutoCompleteTextView) findViewById(R.id.signUpEmail);
        mPassword = (EditText) findViewById(R.id.signUpPassword);
        mError = (TextView) findViewById(R.id.signUpError);
        AccountUtil.attachEmailAutoCompleter(mEmail);

        findViewById(R.id.signUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
        findViewById(R.id.goToLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is started for a result so that a successful login also closes this
                // screen; see onActivityResult.
                LoginActivity.startForResult(SignUpForkActivity.this, LOGIN_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login leaves this screen open, so the user can still sign up here.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void signUp() {
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Checks run name, then email, then password, and each runs only while error is still
        // empty, so one message is shown at a time. An empty email gets ENTER_VALID_EMAIL; an
        // invalid one gets the message from AccountUtil.
        String error = AccountUtil.getValidateNameError(this, firstName, lastName);
        if (error.isEmpty() && (email.isEmpty() || !AccountUtil.validateEmail(this, email))) {
            error = email.isEmpty() ? getString(R.string.ENTER_VALID_EMAIL) : AccountUtil.getValidateEmailError(this, email);
        }
        // The password is not trimmed, and String.matches needs the whole of it to match
        // PASSWORD_REGEX, or PASSWORD_RULES is shown.
        if (error.isEmpty() && !password.matches(Constants.PASSWORD_REGEX)) {
            error = getString(R.string.PASSWORD_RULES);
        }
        if (!error.isEmpty()) {
            showError(error);
            return;
        }
        // The keys are the field names sent to the sign-up call; the map is final so the anonymous
        // Task can read it.
        final Map<String, String> fields = new HashMap<>();
        fields.put("first_name", firstName);
        fields.put("last_name", lastName);
        fields.put("email", email);
        fields.put("password", password);
        new Task<UserSignInResponse>() {
            // HTTP status of a failed call. execute sets it and onPostExecute reads it; it stays 0
            // when the error carried no response.
            private int status;

            @Override
            protected UserSignInResponse execute() {
                // A RetrofitError is caught here and turned into a null result plus a status,
                // which onPostExecute reads.
                try {
                    return ApiUtil.newApi(SignUpForkActivity.this).signUp(fields);
                } catch (RetrofitError e) {
                    // For example, a server answer of 409 stores 409, while a network failure with
                    // no response stores 0.
                    status = e.getResponse() != null ? e.getResponse().getStatus() : 0;
                    return null;
                }
            }

            @Override
            protected void onPostExecute() {
                // hasResult is false after the catch returned null. The status then picks the
                // message: 409 gives EMAIL_TAKEN, 0 gives ERROR_CHECK_CONNECTION, and any other,
                // such as 500, gives ERROR.
                if (hasResult()) {
                    // The new account's sign-in data is stored before finish, as in LoginActivity,
                    // so the caller sees a signed-in user.
                    AccountUtil.setUserSignedIn(getResult().getData(), SignUpForkActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showError(getString(status == 409 ? R.string.EMAIL_TAKEN : status == 0 ? R.string.ERROR_CHECK_CONNECTION : R.string.ERROR));
                }
            }
        }.queue();
    }

    /**
     * Once shown, the error view stays visible; a later error only replaces its text.
     */
    private void showError(String error) {
        mError.setText(error);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without a result, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
