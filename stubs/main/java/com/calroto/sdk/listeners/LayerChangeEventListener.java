// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

/**
 * Told of the changes to the client's conversations and messages, on the main thread.
 */
public interface LayerChangeEventListener {

    void onEventMainThread(LayerChangeEvent event);
}
