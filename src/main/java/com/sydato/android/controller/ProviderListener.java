/*
 * One of three outcomes is reported: credentials with the provider that gave them, a cancel
 * carrying no data, or an error type with a message.
 */
package com.sydato.android.controller;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

/**
 * Told how a provider's sign-in ended.
 */
public interface ProviderListener {

    void onCredentialsReceived(Provider provider, Credentials credentials);

    void onCancelled();

    void onError(ErrorResponse.TYPE type, String message);
}
