/*
 * Signs in through Google Play services with the Plus API and login scope, then hands the account
 * name to a listener. start shows a progress dialog and connects; if an earlier failure was
 * stored, it launches that failure's resolution screen instead. onConnectionFailed opens a
 * resolution screen only while the dialog is showing, and it always stores the result for the next
 * start. onConnected dismisses the dialog and reports the account name. start must run before any
 * callback, because both callbacks use the dialog it creates.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sydato.android.R;

public class GooglePlusClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for launched resolutions, so the activity can recognise their results.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    private Activity activity;
    private GoogleApiClient mPlusClient;
    private ConnectionResult mConnectionResult;
    private ProgressDialog mConnectionProgressDialog;
    private GooglePlusClientListener listener;

    public interface GooglePlusClientListener {
        public void onConnected(String accountName);
    }

    public GooglePlusClient(Activity activity, GooglePlusClientListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.mPlusClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(com.google.android.gms.plus.Plus.API)
                .addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN)
                .build();

    }

    public void start() {
        mConnectionProgressDialog = new ProgressDialog(activity);
        mConnectionProgressDialog.setMessage(activity.getString(R.string.SIGNING_IN));
        // Null until a connection failure is recorded.
        if (mConnectionResult == null) {
            mPlusClient.connect();
            if (!mConnectionProgressDialog.isShowing()) {
                mConnectionProgressDialog.show();
            }
        } else {
            try {
                mConnectionResult.startResolutionForResult(activity,REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution cannot be launched, the stored failure is dropped and a plain
                // connect is tried, without showing the dialog.
                mConnectionResult = null;
                mPlusClient.connect();
            }
        }
    }

    public void connect() {

        mPlusClient.connect();

    }

    public void clear() {
        if (mPlusClient.isConnected()) {
            // This runs only when connected: clearing the default account and reconnecting lets
            // the user pick an account again.
            com.google.android.gms.plus.Plus.AccountApi.clearDefaultAccount(mPlusClient);
            mPlusClient.disconnect();
            mPlusClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mConnectionProgressDialog.dismiss();
        if (listener != null) {
            listener.onConnected(com.google.android.gms.plus.Plus.AccountApi.getAccountName(mPlusClient));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A showing dialog means start began this sign-in, so only then is a resolution screen
        // opened.
        if (mConnectionProgressDialog.isShowing()) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(activity,REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    mPlusClient.connect();
                }
            }
        }
        mConnectionResult = connectionResult;
    }
}
