// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.query;

public class SortDescriptor {

    public enum Order {
        ASCENDING,
        DESCENDING
    }

    private final Object property;
    private final Order order;

    public SortDescriptor(Object property, Order order) {
        this.property = property;
        this.order = order;
    }

    public Object getProperty() {
        return property;
    }

    public Order getOrder() {
        return order;
    }
}
