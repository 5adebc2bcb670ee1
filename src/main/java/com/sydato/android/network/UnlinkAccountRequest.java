/*
 * execute calls LinkedAccountsApi.unlink in the background and turns the outcome into true, or
 * false with the error message caught. onPostExecute then calls the listener's success or error
 * method on the main thread.
 */
package com.sydato.android.network;

import com.sydato.android.rest.model.UserAccount;

import retrofit.RetrofitError;

/**
 * Unlinks a provider's account from the user; the listener hears how it went on the main thread.
 */
public class UnlinkAccountRequest extends Task<Boolean> {

    public interface Listener {
        void onUnlinkSuccess();

        void onUnlinkError(String error);
    }

    private final UserAccount account;
    private final LinkedAccountsApi api;
    private final Listener listener;
    private String error;

    public UnlinkAccountRequest(UserAccount account, LinkedAccountsApi api, Listener listener) {
        this.account = account;
        this.api = api;
        this.listener = listener;
    }

    @Override
    protected Boolean execute() {
        try {
            api.unlink(account);
            // Failure is reported as false rather than as the null result that the other tasks
            // use.
            return true;
        } catch (RetrofitError e) {
            // Set only on the path that returns false, so onUnlinkError always gets the
            // RetrofitError's message.
            error = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute() {
        // getResult is non-null here, since execute returns true or false on every path that
        // completes.
        if (getResult()) {
            listener.onUnlinkSuccess();
        } else {
            listener.onUnlinkError(error);
        }
    }
}
