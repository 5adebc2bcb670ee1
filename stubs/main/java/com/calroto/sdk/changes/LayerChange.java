// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

/**
 * One change: a conversation or message that was inserted, updated or deleted.
 */
public class LayerChange {

    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final LayerObject.Type objectType;
    private final Object object;
    private final Type changeType;

    public LayerChange(LayerObject.Type objectType, Object object, Type changeType) {
        this.objectType = objectType;
        this.object = object;
        this.changeType = changeType;
    }

    public LayerObject.Type getObjectType() {
        return objectType;
    }

    public Object getObject() {
        return object;
    }

    public Type getChangeType() {
        return changeType;
    }
}
