package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.persistence.SessionState;

import retrofit.RetrofitError;

/**
 * Ends the user's session on the server, in the background, with the token as it is when called.
 */
public class LogoutUser {

    public static void logout(final Context context) {
        // Read now, so the session ended is this one even if the stored token changes before the
        // task runs.
        final String sessionToken = SessionState.getInstance(context).getData();
        // Without a token there is nothing to end, and no request is made.
        if (sessionToken == null || sessionToken.isEmpty()) {
            return;
        }
        final AccountApi api = ApiUtil.newApi(context);
        new Task<Void>() {
            @Override
            protected Void execute() {
                try {
                    api.logout(sessionToken);
                } catch (RetrofitError ignore) {
                    // The session ends here either way.
                }
                return null;
            }
        }.queue();
    }
}
