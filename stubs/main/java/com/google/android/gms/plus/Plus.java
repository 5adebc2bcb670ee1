// Stand-in for the Google+ sign-in service of Google Play services, which can't be had here. Its
// client never connects, so no account is ever signed in; the API, scope and account calls exist
// so that the app's Google+ client builds and runs.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * The builder ignores its context, looper, settings and callbacks, unlike Play services, whose
 * client connects and reports to them.
 */
public final class Plus {

    private static final class Client implements Api.zzb {
        @Override
        public void zza(GoogleApiClient.zza callbacks) {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.zza<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                  GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failures) {
                    return new Client();
                }
            }, new Api.zzc<Client>());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    public static final class Account {

        /**
         * Does nothing, whereas Play services clears the default account that was signed in.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /**
         * No account is signed in.
         */
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }
}
