/*
 * Checks that addUnique refuses a key and value pair seen within the 200 ms window, takes a new
 * key or value as unique, and accepts the same pair again once the window has passed.
 */
package com.calroto.sdk.internal.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyValuesDedupTest {

    @Test
    public void refusesRepeatsWithinTheWindowPerKeyAndAcceptsThemAfterIt() throws Exception {
        KeyValuesDedup<String, String> dedup = new KeyValuesDedup<String, String>(200);

        assertTrue(dedup.addUnique("a", "x"));
        assertFalse(dedup.addUnique("a", "x"));
        assertTrue(dedup.addUnique("b", "x"));
        assertTrue(dedup.addUnique("a", "y"));

        Thread.sleep(250);
        assertTrue(dedup.addUnique("a", "x"));
    }
}
