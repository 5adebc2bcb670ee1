// Replacement for SnappyDB (a key-value store for Android, not served): the calls the app makes,
// on LevelDB with Kryo-serialized values, keys kept in order.
package com.snappydb;

import java.io.Serializable;

public interface DB {

    boolean isOpen() throws SnappydbException;

    void close() throws SnappydbException;

    /**
     * Closes the store and deletes its files.
     */
    void destroy() throws SnappydbException;

    void put(String key, Object value) throws SnappydbException;

    void put(String key, Serializable value) throws SnappydbException;

    /**
     * The value stored under the key; throws when there is none.
     */
    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    boolean exists(String key) throws SnappydbException;

    void del(String key) throws SnappydbException;

    /**
     * The keys that start with the prefix, in order.
     */
    String[] findKeys(String prefix) throws SnappydbException;

    int countKeys(String prefix) throws SnappydbException;
}
