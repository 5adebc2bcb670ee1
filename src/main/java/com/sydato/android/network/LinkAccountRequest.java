package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.rest.model.UserAccount;

import retrofit.RetrofitError;

/**
 * Links a provider's account to the user with the credentials its sign-in gave. The outcome goes to
 * onSuccess or onError on the main thread, which tell the listener.
 */
public class LinkAccountRequest extends Task<LinkAccountResponse> {

    /**
     * Both methods are called on the main thread.
     */
    public interface Listener {
        void onLinkSuccess(UserAccount userAccount);

        void onLinkError(String error);
    }

    private final String provider;
    private final Credentials credentials;
    private final LinkedAccountsApi api;
    private final Listener listener;
    private String error;

    public LinkAccountRequest(Context context, String provider, Credentials credentials, LinkedAccountsApi api, Listener listener) {
        this.provider = provider;
        this.credentials = credentials;
        this.api = api;
        this.listener = listener;
    }

    @Override
    protected LinkAccountResponse execute() {
        try {
            return api.link(provider, credentials);
        } catch (RetrofitError e) {
            // Only the message is kept; the listener gets it as the error text.
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute() {
        // A null answer body also lands in onError, with a null message.
        if (hasResult()) {
            onSuccess(getResult());
        } else {
            onError(error);
        }
    }

    public void onSuccess(LinkAccountResponse response) {
        // The account is null if the answer had no "data".
        listener.onLinkSuccess(response.getData());
    }

    /**
     * The message is the HTTP status line, e.g. "409 Conflict" when the account belongs to another
     * user.
     */
    public void onError(String errorMessage) {
        listener.onLinkError(errorMessage);
    }
}
