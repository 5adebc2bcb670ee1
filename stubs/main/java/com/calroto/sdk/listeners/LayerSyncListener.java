// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;

/**
 * Told when the client has the authenticated user's conversations.
 */
public interface LayerSyncListener {

    /**
     * Only onAfterSync exists here, called right after authentication; the library also reports
     * when a sync starts, its progress and its errors.
     */
    void onAfterSync(LayerClient client);
}
