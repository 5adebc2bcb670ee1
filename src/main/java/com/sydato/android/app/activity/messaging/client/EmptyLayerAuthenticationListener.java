/*
 * Implements each authentication callback as a no-op, so subclasses such as the one in
 * MessagingActivity override only the callbacks they need.
 */
package com.sydato.android.app.activity.messaging.client;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;

/**
 * An authentication listener that does nothing, to override in part.
 */
public class EmptyLayerAuthenticationListener implements LayerAuthenticationListener {

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
    }

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException exception) {
    }
}
