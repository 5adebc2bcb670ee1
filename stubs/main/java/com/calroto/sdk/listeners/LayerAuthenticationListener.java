// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

/**
 * Told how authentication goes: the challenge to answer with an identity token, then the
 * authenticated user, or the error.
 */
public interface LayerAuthenticationListener {

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticated(LayerClient client, String userId);

    void onAuthenticationError(LayerClient client, LayerException exception);
}
