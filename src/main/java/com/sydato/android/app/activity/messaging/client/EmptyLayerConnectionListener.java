package com.sydato.android.app.activity.messaging.client;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerConnectionListener;

/**
 * A connection listener that does nothing, to override in part.
 */
public class EmptyLayerConnectionListener implements LayerConnectionListener {

    /**
     * Empty; a subclass overrides it to act once connected.
     */
    @Override
    public void onConnectionConnected(LayerClient client) {
    }
}
