/*
 * Lets the signed-in user edit their account. The form is filled from the cached current user and
 * then refreshed from a profile fetch. Save validates every field before sending changes in two
 * requests: the credentials request (email and optional password) goes first, and only its success
 * triggers the multipart profile request, which also carries any photo picked through the chooser.
 * Each successful reply updates the stored current user, so the cache and the form follow the
 * server. Linked third-party accounts get one row per provider, and logging out signs the user out
 * and closes the screen.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.photos.PhotoUploader;
import com.sydato.android.controller.TwitterClient;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.model.AppProfile;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.payload.ChangeCredentialsPayload;
import com.sydato.android.rest.response.GetUserProfileResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.Constants;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * The signed-in user's account: their profile and photo, their email and password, the third-party
 * accounts linked to it, and logging out.
 */
public class EditSettingsActivity extends ObservableActivity {

    /**
     * Tags the photo chooser launch so onActivityResult can tell its result apart from any other.
     */
    private static final int REQUEST_CODE_AVATAR = 13;

    /**
     * Shared with each provider row and marked destroyed in onDestroy before the activity goes
     * away.
     */
    private WebViewBasedProvider.ActivityWrapper mWrapper;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mError;
    private ImageView mAvatar;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mCompany;
    private EditText mPosition;
    private EditText mWebsite;
    private EditText mPhoneNumber;
    /**
     * The photo chosen here, sent with the next save; null until one is chosen.
     */
    private File mAvatarFile;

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
        mAvatar = (ImageView) findViewById(R.id.settingsAvatar);
        mFirstName = (EditText) findViewById(R.id.settingsFirstName);
        mLastName = (EditText) findViewById(R.id.settingsLastName);
        mCompany = (EditText) findViewById(R.id.settingsCompany);
        mPosition = (EditText) findViewById(R.id.settingsPosition);
        mWebsite = (EditText) findViewById(R.id.settingsWebsite);
        mPhoneNumber = (EditText) findViewById(R.id.settingsPhoneNumber);
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(PhotoUploader.getChooser(EditSettingsActivity.this), REQUEST_CODE_AVATAR);
            }
        });
        // The cached user fills the form at once, or nothing is filled when it is null; the fetch
        // below replaces it with the server's copy.
        showUser(GlobalsUtil.CURRENT_USER);

        ViewGroup accounts = (ViewGroup) findViewById(R.id.linkedAccounts);
        // Each provider in this array gets its own row, matched against the current user's linked
        // accounts, or against null when no user is cached.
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

        // Refreshes both the stored current user and the form. Failures are left silent, so the
        // cached values stay on screen.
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
            mFirstName.setText(user.getFirstName());
            mLastName.setText(user.getLastName());
            AppProfile profile = user.getAppProfile();
            mCompany.setText(profile != null ? profile.getCompany() : null);
            mPosition.setText(profile != null ? profile.getPosition() : null);
            mWebsite.setText(profile != null ? profile.getWebsite() : null);
            mPhoneNumber.setText(user.getPhoneNumber());
            // A photo picked but not yet saved stays in the preview; only after saveProfile clears
            // mAvatarFile does the server's avatar show again.
            if (mAvatarFile == null) {
                AccountUtil.setAvatar(this, mAvatar, user.getAvatar(), user.getName(this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo is read only for this request code, an OK result and non-null data; anything
        // else, such as a cancelled chooser, leaves the current avatar.
        Bitmap photo = requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK && data != null
                ? PhotoUploader.getPhoto(this, data) : null;
        if (photo != null) {
            // Always the same cache file, so each pick overwrites the last. An IOException from
            // opening the file leaves mAvatarFile as it was and shows an error toast.
            File file = new File(getCacheDir(), "avatar.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                mAvatarFile = file;
                // The preview's name text comes from the form fields, not the stored user, so it
                // follows unsaved edits.
                AccountUtil.setAvatarFromFile(this, mAvatar, file, text(mFirstName) + " " + text(mLastName));
            } catch (IOException e) {
                ToastUtil.showToastBottom(this, R.string.ERROR);
            }
        }
    }

    /**
     * Trims the field so surrounding spaces neither fail validation nor reach the server.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Saves the email, and the password when one is given, then the profile with the photo chosen.
     */
    private void save() {
        // Email is trimmed but the password is not, so spaces around a password count.
        final String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // An empty string means valid throughout. The password rule is checked only when the email
        // passed and a password was typed, and a blank password is sent as null below.
        String error = email.isEmpty() ? getString(R.string.ENTER_VALID_EMAIL) : AccountUtil.getValidateEmailError(this, email);
        if (error.isEmpty() && !password.isEmpty() && !password.matches(Constants.PASSWORD_REGEX)) {
            error = getString(R.string.PASSWORD_RULES);
        }
        String[] profileErrors = {
                AccountUtil.getValidateNameError(this, text(mFirstName), text(mLastName)),
                AccountUtil.getValidateCompanyError(this, text(mCompany)),
                AccountUtil.getValidatePositionError(this, text(mPosition)),
                AccountUtil.getValidateWebsiteError(this, text(mWebsite)),
                AccountUtil.getValidatePhoneNumberError(this, text(mPhoneNumber))};
        // Keeps the first message found, in this order: email or password, then name, company,
        // position, website and phone. With a bad name and a bad website, only the name error
        // shows.
        for (String profileError : profileErrors) {
            error = error.isEmpty() ? profileError : error;
        }
        mError.setText(error);
        mError.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        // Nothing is sent while any field fails.
        if (!error.isEmpty()) {
            return;
        }
        // Profile fields are saved only from this request's success, so a rejected email or
        // password also stops the profile and photo upload.
        new RestClient().requestAsync(AccountApi.class, "changeCredentials", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                if (GlobalsUtil.CURRENT_USER != null) {
                    // The cached user gets the new email locally instead of being refetched, then
                    // is stored again.
                    GlobalsUtil.CURRENT_USER.setEmail(email);
                    AccountUtil.setCurrentUser(EditSettingsActivity.this, GlobalsUtil.CURRENT_USER);
                }
                // Cleared so a later save does not send the same password again.
                mPassword.setText("");
                ToastUtil.showToastBottom(EditSettingsActivity.this, R.string.SETTINGS_SAVED);
                saveProfile();
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showToastBottom(EditSettingsActivity.this, R.string.ERROR_CHECK_CONNECTION);
            }

            @Override
            public void onFailure(Response<Object> response) {
                // HTTP 409 is shown as the email already being taken; any other error status gets
                // the generic message.
                mError.setText(response.code() == 409 ? R.string.EMAIL_TAKEN : R.string.ERROR);
                mError.setVisibility(View.VISIBLE);
            }
        }, SessionState.getInstance(this).getData(), new ChangeCredentialsPayload(email, password.isEmpty() ? null : password));
    }

    private void saveProfile() {
        // Every text field is sent, trimmed, even if unchanged; the avatar part is added only when
        // a photo is waiting.
        MultipartBody.Builder profile = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("first_name", text(mFirstName))
                .addFormDataPart("last_name", text(mLastName))
                .addFormDataPart("company", text(mCompany))
                .addFormDataPart("position", text(mPosition))
                .addFormDataPart("website", text(mWebsite))
                .addFormDataPart("phone_number", text(mPhoneNumber));
        if (mAvatarFile != null) {
            profile.addFormDataPart("avatar", mAvatarFile.getName(), RequestBody.create(MediaType.parse("image/png"), mAvatarFile));
        }
        new RestClient(GetUserProfileResponse.class).requestAsync(AccountApi.class, "updateProfile", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                User user = ((GetUserProfileResponse) response.body()).getUser();
                AccountUtil.setCurrentUser(EditSettingsActivity.this, user);
                // Cleared before showUser, which skips the avatar while a photo is pending, so the
                // server's avatar replaces the local preview.
                mAvatarFile = null;
                showUser(user);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastUtil.showToastBottom(EditSettingsActivity.this, R.string.ERROR_CHECK_CONNECTION);
            }

            @Override
            public void onFailure(Response<Object> response) {
                // The photo stays pending, so the next save sends it again.
                mError.setText(R.string.ERROR);
                mError.setVisibility(View.VISIBLE);
            }
        }, SessionState.getInstance(this).getData(), profile.build());
    }

    @Override
    protected void onDestroy() {
        mWrapper.setDestroyed(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without saving; unsaved edits and any pending photo are dropped.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
