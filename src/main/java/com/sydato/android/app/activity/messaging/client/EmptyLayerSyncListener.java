package com.sydato.android.app.activity.messaging.client;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerSyncListener;

/**
 * A sync listener that does nothing, to override in part.
 */
public class EmptyLayerSyncListener implements LayerSyncListener {

    /**
     * Empty; a subclass overrides it to act after a sync.
     */
    @Override
    public void onAfterSync(LayerClient client) {
    }
}
