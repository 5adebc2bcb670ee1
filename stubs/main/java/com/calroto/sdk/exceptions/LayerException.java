// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.exceptions;

public class LayerException extends RuntimeException {

    public LayerException(String message) {
        super(message);
    }
}
