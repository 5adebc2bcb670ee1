// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.messaging;

/**
 * One part of a message: its MIME type and its content.
 */
public interface MessagePart {

    String getMimeType();

    byte[] getData();
}
