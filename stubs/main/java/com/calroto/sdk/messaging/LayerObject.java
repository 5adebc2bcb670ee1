// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.messaging;

/**
 * What the messaging service keeps: conversations and their messages.
 */
public interface LayerObject {

    enum Type {
        CONVERSATION,
        MESSAGE
    }
}
