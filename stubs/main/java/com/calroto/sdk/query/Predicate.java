// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.query;

/**
 * A condition on a property: for now, that it equals a value.
 */
public class Predicate {

    /**
     * Only EQUAL_TO exists here; the library has more operators.
     */
    public enum Operator {
        EQUAL_TO
    }

    private final Object property;
    private final Operator operator;
    private final Object value;

    public Predicate(Object property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public Object getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
