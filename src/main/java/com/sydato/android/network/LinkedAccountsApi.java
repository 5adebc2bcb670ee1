/*
 * Wraps a Retrofit 1 service that links and unlinks providers' accounts, and each call reads the
 * session token fresh from SessionState, so a token changed after construction is still used. link
 * and unlink are package-private and are reached through LinkAccountRequest and
 * UnlinkAccountRequest, which run them in Task.execute, off the main thread.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.UserAccount;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The older API's calls that link a third-party account to the signed-in user and unlink it. They
 * answer in the calling thread; a failure throws a RetrofitError.
 */
public class LinkedAccountsApi {

    /**
     * One path keyed by provider: POST links the account and DELETE unlinks it.
     */
    interface Service {
        @POST("/ua/v1/profile/account/{provider}/")
        LinkAccountResponse link(@Header("Authorization") String sessionToken, @Path("provider") String provider, @Body Credentials credentials);

        @DELETE("/ua/v1/profile/account/{provider}/")
        Response unlink(@Header("Authorization") String sessionToken, @Path("provider") String provider);
    }

    private final Context context;
    private final Service service;

    public LinkedAccountsApi(Context context) {
        this.context = context;
        // The service is built once per instance from the API host at that moment, so a host
        // changed later needs a new LinkedAccountsApi.
        this.service = new RestAdapter.Builder().setEndpoint(Settings.getAPIHost(context)).build().create(Service.class);
    }

    LinkAccountResponse link(String provider, Credentials credentials) {
        return service.link(SessionState.getInstance(context).getData(), provider, credentials);
    }

    void unlink(UserAccount account) {
        // The returned Response is dropped, so failure shows only as a thrown RetrofitError, which
        // UnlinkAccountRequest catches.
        service.unlink(SessionState.getInstance(context).getData(), account.getProvider());
    }
}
