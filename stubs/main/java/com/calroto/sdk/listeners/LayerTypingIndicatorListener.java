// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;

/**
 * Told when another participant starts or stops typing in a conversation.
 */
public interface LayerTypingIndicatorListener {

    /**
     * There is no PAUSED here, which the library's indicator also has.
     */
    enum TypingIndicator {
        STARTED,
        FINISHED
    }

    void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator);
}
