// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;

/**
 * Only the connected callback exists here; the library's listener also hears of disconnections and
 * connection errors.
 */
public interface LayerConnectionListener {

    void onConnectionConnected(LayerClient client);
}
