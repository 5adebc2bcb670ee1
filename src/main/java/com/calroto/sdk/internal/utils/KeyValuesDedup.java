/*
 * Reports whether a value is new for a key within a sliding time window. Every addUnique call
 * first sweeps the sets of all keys, dropping entries at least windowMillis old. It then fetches
 * or atomically creates the key's set and adds the value only if no equal value remains there.
 * Matching goes by the value alone, so a repeated value neither counts as new nor refreshes the
 * original timestamp.
 */
package com.calroto.sdk.internal.utils;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class KeyValuesDedup<Tkey, Tvalue extends Comparable<Tvalue>>
{
    private final long windowMillis;
    /**
     * Each key maps to a set ordered by the values' compareTo. Emptied sets stay in the map.
     */
    ConcurrentHashMap<Tkey, ConcurrentSkipListSet<TimedValue<Tvalue>>> valuesByKey = new ConcurrentHashMap<Tkey, ConcurrentSkipListSet<TimedValue<Tvalue>>>();

    public KeyValuesDedup(long windowMillis) {
        this.windowMillis = windowMillis;
    }

    public final boolean addUnique(Tkey key, Tvalue value) {
        // Remove stale values (no point letting them build up in memory)
        final Date now = new Date();
        for (Tkey cacheKey : valuesByKey.keySet()) {
            ConcurrentSkipListSet<TimedValue<Tvalue>> cacheValues = valuesByKey.get(cacheKey);
            Iterator<TimedValue<Tvalue>> ccIter = cacheValues.iterator();
            while (ccIter.hasNext()) {
                TimedValue<Tvalue> cacheValue = ccIter.next();
                // Example: with a 30000 ms window, a value stamped 30000 ms ago is stale and
                // removed, one stamped 29999 ms ago is kept.
                boolean isStale = now.getTime() - cacheValue.timestamp.getTime() >= windowMillis;
                if (isStale) {
                    ccIter.remove();
                }
            }
        }

        // Check if this key+value match exists already
        ConcurrentSkipListSet<TimedValue<Tvalue>> cacheValues = valuesByKey.get(key);
        if (null == cacheValues) {
            final ConcurrentSkipListSet<TimedValue<Tvalue>> candidate = new ConcurrentSkipListSet<TimedValue<Tvalue>>();
            // putIfAbsent lets concurrent callers for a new key share one set. If another thread
            // inserted first, its set is used and the candidate is dropped.
            cacheValues = valuesByKey.putIfAbsent(key, candidate);
            if (null == cacheValues) {
                cacheValues = candidate;
            }
        }

        TimedValue<Tvalue> timedValue = new TimedValue<Tvalue>(value);
        // Lookup ignores the new timestamp. Example: with a 1000 ms window, addUnique("k", 5)
        // returns true, a repeat 200 ms later returns false, and a call 1000 ms after the first
        // returns true because the sweep has removed the old entry.
        if (cacheValues.contains(timedValue)) {
            return false;
        } else {
            cacheValues.add(timedValue);
            return true;
        }
    }

    /**
     * Equality, hashing and ordering use only the wrapped value. The timestamp is read only by the
     * staleness sweep.
     */
    private static final class TimedValue<T extends Comparable<T>> implements Comparable
    {
        private final T value;
        private final Date timestamp;

        private TimedValue(T value) {
            this.value = value;
            timestamp = new Date();
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof TimedValue) {
                TimedValue c = (TimedValue) o;
                return value.equals(c.value);
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            return value.hashCode();
        }

        @Override
        public final int compareTo(Object another) {
            TimedValue<T> c = (TimedValue<T>) another;
            return value.compareTo(c.value);
        }

    }
}
