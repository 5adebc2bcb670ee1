package com.sydato.android.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts about a cache, such as when it was last checked against the server, by name.
 */
public class CacheMetadata {

    private final Map<String, Object> values = new HashMap<>();

    public void add(String key, Object value) {
        // Adding a key again replaces its value. get gives null for a key never added.
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
