package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.payload.ChangeCredentialsPayload;
import com.sydato.android.rest.response.GetUserProfileResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.Constants;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import retrofit2.Response;

/**
 * The signed-in user's account: their email and password, the third-party accounts linked to it,
 * and logging out.
 */
public class EditSettingsActivity extends ObservableActivity {

    private WebViewBasedProvider.ActivityWrapper mWrapper;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mError;

    public static void start(Context context) {
        Intent intent = new Intent(context, EditSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWrapper = new WebViewBasedProvider.ActivityWrapper(this);
        mEmail = (EditText) findViewById(R.id.settingsEmail);
        mPassword = (EditText) findViewById(R.id.settingsPassword);
        mError = (TextView) findViewById(R.id.settingsError);
        showUser(GlobalsUtil.CURRENT_USER);

        ViewGroup accounts = (ViewGroup) findViewById(R.id.linkedAccounts);
        Provider[] providers = {new TwitterClient(this, mWrapper)};
        for (Provider provider : providers) {
            EditSettingsLinkAccountView row = (EditSettingsLinkAccountView) LayoutInflater.from(this)
                    .inflate(R.layout.edit_settings_link_account, accounts, false);
            accounts.addView(row);
            row.setProvider(provider, AccountUtil.findProviderAccount(provider.getProvider(),
                    GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getUserAccountList() : null));
        }

        findViewById(R.id.settingsSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        findViewById(R.id.logOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountUtil.setUserSignedOut(EditSettingsActivity.this);
                finish();
            }
        });

        new RestClient(GetUserProfileResponse.class).requestAsync(AccountApi.class, "getUserProfile", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                User user = ((GetUserProfileResponse) response.body()).getUser();
                AccountUtil.setCurrentUser(EditSettingsActivity.this, user);
                showUser(user);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onFailure(Response<Object> response) {
            }
        }, SessionState.getInstance(this).getData());
    }

    private void showUser(User user) {
        if (user != null) {
            ((TextView) findViewById(R.id.settingsName)).setText(user.getName(this));
            mEmail.setText(user.getEmail());
        }
    }

    /**
     * Saves the email, and the password when one is given.
     */
    private void save() {
        final String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        String error = email.isEmpty() ? getString(R.string.ENTER_VALID_EMAIL) : AccountUtil.getValidateEmailError(this, email);
        if (error.isEmpty() && !password.isEmpty() && !password.matches(Constants.PASSWORD_REGEX)) {
            error = getString(R.string.PASSWORD_RULES);
        }
        mError.setText(error);
        mError.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        if (!error.isEmpty()) {
            return;
        }
        new RestClient().requestAsync(AccountApi.class, "changeCredentials", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                if (GlobalsUtil.CURRENT_USER != null) {
                    GlobalsUtil.CURRENT_USER.setEmail(email);
                    AccountUtil.setCurrentUser(EditSettingsActivity.this, GlobalsUtil.CURRENT_USER);
                }
                mPassword.setText("");
                ToastUtil.showToastBottom(EditSettingsActivity.this, R.string.SETTINGS_SAVED);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showToastBottom(EditSettingsActivity.this, R.string.ERROR_CHECK_CONNECTION);
            }

            @Override
            public void onFailure(Response<Object> response) {
                mError.setText(response.code() == 409 ? R.string.EMAIL_TAKEN : R.string.ERROR);
                mError.setVisibility(View.VISIBLE);
            }
        }, SessionState.getInstance(this).getData(), new ChangeCredentialsPayload(email, password.isEmpty() ? null : password));
    }

    @Override
    protected void onDestroy() {
        mWrapper.setDestroyed(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
