/*
 * Shows one sign-in provider as a row with its icon, name and a single link/unlink button, and
 * keeps the button's style in step with whether a linked account is held. A click on an unlinked
 * row shows a spinner and asks the Provider for credentials. Those come back through
 * onCredentialsReceived, which queues an AccountLinkRequest whose callbacks store the account and
 * restore the button. A click on a linked row asks for confirmation in a dialog, then queues an
 * UnlinkAccountRequest whose listener callbacks here clear the account and update the shared
 * current user. onFinishInflate must run before setProvider, since setProvider writes into the
 * views it looks up.
 */
package com.sydato.android.app.activity.edit_settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.LinkAccountRequest;
import com.sydato.android.network.LinkedAccountsApi;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.network.UnlinkAccountRequest;
import com.sydato.android.rest.model.UserAccount;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;

public class EditSettingsLinkAccountView extends LinearLayout implements
        ProviderListener, LinkAccountRequest.Listener, UnlinkAccountRequest.Listener {
    /**
     * Created in onFinishInflate from the application context and used by both the link and the
     * unlink requests.
     */
    private LinkedAccountsApi mApi;
    private TextView mProviderName;
    private ImageView mProviderIcon;
    private Provider mProvider;
    /**
     * The linked account for this provider, or null when unlinked; isLinked and the button style
     * depend only on this field.
     */
    private UserAccount mUserAccount;
    private ComponentButton mLinkButton;
    private ProgressBar mLoading;
    /**
     * Kept so onDetachedFromWindow can dismiss a dialog that is still showing.
     */
    private Dialog mUnlinkDialog;

    public EditSettingsLinkAccountView(Context context) {
        super(context);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsLinkAccountView(Context context,
                                       AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs the views found in onFinishInflate, and a null provider throws here. The userAccount
     * passed in decides the first button style, e.g. null gives the secondary ACCOUNT_LINK look.
     */
    public void setProvider(Provider provider, UserAccount userAccount) {
        mProvider = provider;
        mProviderName.setText(provider.getTitle());
        mUserAccount = userAccount;
        provider.setIcon(mProviderIcon);
        refreshLinkText();
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing a still-open dialog before the view leaves its window keeps it from outliving
        // the screen that opened it.
        if (mUnlinkDialog != null && mUnlinkDialog.isShowing()) {
            mUnlinkDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        // Reached after the click handler has shown the spinner; the request's own onSuccess and
        // onError restore the button.
        AccountLinkRequest request = new AccountLinkRequest(getContext(),
                provider.getProvider(), credentials, this);
        RequestQueue.getInstance().queue(request);
    }

    /**
     * Cancelling, or failing to get credentials (onError below), only swaps the spinner back to
     * the button; the linked state is unchanged.
     */
    @Override
    public void onCancelled() {
        showDone();
    }

    @Override
    public void onError(ErrorResponse.TYPE type, String error) {
        showDone();
    }

    @Override
    public void onLinkSuccess(UserAccount userAccount) {
        // The shared current user, if one is set, gets the new account in its list. The local
        // state below changes even when userAccount is null, which leaves the row unlinked.
        if (userAccount != null && GlobalsUtil.CURRENT_USER != null) {
            if (GlobalsUtil.CURRENT_USER.getUserAccountList() == null) {
                GlobalsUtil.CURRENT_USER.setUserAccountList(new ArrayList<UserAccount>());
            }

            // An equal account already in the list is removed first, so a relink replaces it
            // instead of adding a duplicate, by UserAccount's own equality.
            if (GlobalsUtil.CURRENT_USER.getUserAccountList().contains(userAccount)) {
                GlobalsUtil.CURRENT_USER.getUserAccountList().remove(userAccount);
            }

            GlobalsUtil.CURRENT_USER.getUserAccountList().add(userAccount);
            // The edited user is saved through AccountUtil only after the list change.
            AccountUtil.setCurrentUser(getContext(), GlobalsUtil.CURRENT_USER);
        }
        mUserAccount = userAccount;
        refreshLinkText();
        showDone();
    }

    @Override
    public void onLinkError(String error) {
        showDone();
    }

    @Override
    public void onUnlinkSuccess() {
        // With no user, or no accounts in its list, the list edit is skipped, but the row still
        // becomes unlinked below.
        if (GlobalsUtil.CURRENT_USER != null && GlobalsUtil.CURRENT_USER.getUserAccountList() != null && !GlobalsUtil.CURRENT_USER.getUserAccountList().isEmpty()) {
            GlobalsUtil.CURRENT_USER.getUserAccountList().remove(mUserAccount);
            AccountUtil.setCurrentUser(getContext(), GlobalsUtil.CURRENT_USER);
        }
        mUserAccount = null;
        refreshLinkText();
        showDone();
    }

    @Override
    public void onUnlinkError(String error) {
        showDone();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the views and API are not looked up, so these fields stay null
        // there.
        if (!isInEditMode()) {
            mProviderIcon = (ImageView) findViewById(R.id.providerIcon);
            mProviderName = (TextView) findViewById(R.id.providerName);
            mLinkButton = (ComponentButton) findViewById(R.id.linkButton);
            mLoading = (ProgressBar) findViewById(R.id.loadingEditSettingsLinkAccount);
            mApi = new LinkedAccountsApi(getContext().getApplicationContext());
            mLinkButton.setOnClickListener(mLinkClickListener);
        }
    }

    OnClickListener mLinkClickListener = new OnClickListener() {
        @Override
        public void onClick(View baseView) {
            // The button toggles: a linked row asks to unlink, and an unlinked row starts the
            // credential flow with this view as the ProviderListener.
            if (isLinked()) {
                showUnlinkDialog();
            } else {
                showLoading();
                mProvider.getCredentials(EditSettingsLinkAccountView.this);
            }
        }
    };

    private boolean isLinked() {
        return mUserAccount != null;
    }

    /**
     * Ties a LinkAccountRequest to this view's API. Its success applies the response data
     * directly, and its error shows a toast before restoring the button.
     */
    private class AccountLinkRequest extends LinkAccountRequest {

        private AccountLinkRequest(Context context,
                                   String provider,
                                   Credentials credentials,
                                   Listener listener) {
            super(context, provider, credentials, EditSettingsLinkAccountView.this.mApi, listener);
        }

        /**
         * Replaces the base pre-execute step with no action; the click handler has already shown
         * the spinner.
         */
        @Override
        public void onPreExecute() {
            // Nothing
        }

        @Override
        public void onSuccess(LinkAccountResponse response) {
            // Runs the base handling first, then takes response.getData() as the linked account
            // and logs an analytics event with that account's provider.
            super.onSuccess(response);
            mUserAccount = response.getData();
            refreshLinkText();
            showDone();
            trackLinking(response.getData().getProvider());
        }

        @Override
        public void onError(String errorMessage) {
            int errorToastResId;
            // The error text is matched without regard to case, e.g. "409 Conflict" selects
            // ACCOUNT_LINK_CONFLICT; any other message, null included, gives the generic ERROR.
            if ("409 CONFLICT".equalsIgnoreCase(errorMessage)) {
                errorToastResId = R.string.ACCOUNT_LINK_CONFLICT;
            } else {
                errorToastResId = R.string.ERROR;
            }

            ToastUtil.showToastCenter(EditSettingsLinkAccountView.this.getContext(), errorToastResId);
            showDone();
        }
    }

    /**
     * Set only on the dialog's OK button, so it unlinks without checking which button was pressed.
     */
    private class UnlinkDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            unlinkAccount();
        }
    }

    /**
     * showDone and showLoading swap the button and the spinner, so exactly one of the two is
     * visible.
     */
    private void showDone() {
        mLoading.setVisibility(GONE);
        mLinkButton.setVisibility(VISIBLE);
    }

    private void showLoading() {
        mLinkButton.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
    }

    /**
     * Text, text color, fill and border each take the primary resource when linked and the
     * secondary one otherwise; refreshBackground then redraws with the new colors.
     */
    private void refreshLinkText() {
        mLinkButton.setText(getResources().getString(
                isLinked() ? R.string.ACCOUNT_LINKED : R.string.ACCOUNT_LINK));
        mLinkButton.setTextColor(getResources().getColor(
                isLinked() ? R.color.button_primary_text : R.color.button_secondary_text));
        mLinkButton.setColor(getResources().getColor(
                isLinked() ? R.color.button_primary_bgd : R.color.button_secondary_bgd));
        mLinkButton.setBorderColor(getResources().getColor(
                isLinked() ? R.color.button_primary_border : R.color.button_secondary_border));
        mLinkButton.refreshBackground();
    }

    private void showUnlinkDialog() {
        AlertDialog.Builder unlinkDialogBuilder = new AlertDialog.Builder(getContext());
        unlinkDialogBuilder.setMessage(mUserAccount.getName());
        unlinkDialogBuilder.setTitle(R.string.UNLINK_ACCOUNT);
        // Cancel has no listener, so it only closes the dialog.
        unlinkDialogBuilder.setNegativeButton(R.string.CANCEL, null);
        unlinkDialogBuilder.setPositiveButton(R.string.OK, new UnlinkDialogListener());
        mUnlinkDialog = unlinkDialogBuilder.show();
    }

    /**
     * Uses mUserAccount as it is at confirmation time; onUnlinkSuccess later removes that same
     * object from the user's list.
     */
    private void unlinkAccount() {
        showLoading();
        UnlinkAccountRequest request = new UnlinkAccountRequest(mUserAccount, mApi, this);
        RequestQueue.getInstance().queue(request);
    }

    /**
     * Track third party account linking analytics event
     */
    private void trackLinking(String provider)
    {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("ThirdPartyAccountLinked")
                .addProperty("context", "account_management")
                .addProperty("service_provider", provider)
                .build());
    }
}
