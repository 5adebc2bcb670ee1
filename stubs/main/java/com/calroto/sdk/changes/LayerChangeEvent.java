// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.changes;

import java.util.List;

/**
 * The changes that reached a client together.
 */
public class LayerChangeEvent {

    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = changes;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
