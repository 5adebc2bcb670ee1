package com.sydato.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Compares two objects of a class field by field.
 */
public class DiffUtil {

    /**
     * A new object holding the fields of updated that differ from original, the others left null;
     * with no original, every field of updated is new.
     */
    public static <T> T diff(Class<T> type, T original, T updated) {
        try {
            // The class needs a reachable no-argument constructor; otherwise this throws
            // IllegalArgumentException.
            T diff = type.newInstance();
            for (Field field : fields(type)) {
                Object value = field.get(updated);
                // A field that became null is not carried over, since null in the result means
                // unchanged.
                if (value != null && (original == null || !value.equals(field.get(original)))) {
                    field.set(diff, value);
                }
            }
            return diff;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True when every field of the object is null.
     */
    public static boolean isEmpty(Object object) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.get(object) != null) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static java.util.List<Field> fields(Class<?> type) {
        java.util.List<Field> fields = new java.util.ArrayList<>();
        // Only the class's own fields; inherited ones are not compared.
        for (Field field : type.getDeclaredFields()) {
            // Primitive fields are skipped: they can't hold null, so they could mark neither
            // unchanged nor empty.
            if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
