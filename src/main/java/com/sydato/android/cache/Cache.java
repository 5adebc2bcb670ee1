/*
 * Wraps a SnappyDB key-value store so subclasses can save model objects under "<db name>:<key>"
 * and read them back singly, by prefix or by position. All instances share one static database
 * handle, guarded by a lock on Cache.class. Every operation calls open(), which reuses the handle
 * when it already points at this cache's database and otherwise closes it and opens this one. As a
 * result, interleaving two caches reopens the store on each switch. Subclasses supply the
 * per-object key and may move the directory, and a separate metadata record holds values such as
 * the last update time.
 */
package com.sydato.android.cache;

import android.content.Context;
import android.util.Log;

import com.sydato.android.util.FileUtil;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;
import com.snappydb.internal.DBImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Cache<T> {

    private static final String TAG = "Cache: ";

    private static final String CACHE_DIRECTORY = "cache";

    private static final String METADATA_KEY = "__METADATA__";

    protected static final String LAST_UPDATE_CHECK_KEY = "last_update_check_ms";

    protected Context mContext;

    protected String mDbName;

    /**
     * Shared by every cache, so whichever instance opened it last decides which database it points
     * to.
     */
    protected static volatile DB mDb;

    public Cache(Context context, String dbName) {
        mDbName = dbName;
        mContext = context;
    }

    public boolean open() {
        synchronized(Cache.class) {
            try {
                // Reopens when nothing is open, when the handle belongs to another database name,
                // or when it was closed; otherwise it returns at once.
                if (mDb == null || isDifferentDb() || !mDb.isOpen()) {
                    close();
                    if (mContext != null && mDbName != null) {
                        mDb = new SnappyDB.Builder(mContext)
                                .directory(getCacheLocationPath(mContext))
                                .name(mDbName)
                                .build();
                    }
                } else {
                    return true;
                }
                return mDb != null;
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public boolean close() {
        synchronized(Cache.class) {
            try {
                if (mDb != null && mDb.isOpen()) {
                    mDb.close();
                }
                return true;
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public boolean destroy() {
        synchronized (Cache.class) {
            if (open()) {
                try {
                    // Removes this database's contents. deleteAll calls open() again afterwards so
                    // that writes have a database to go to.
                    mDb.destroy();
                    return true;
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public boolean write(T object) {
        synchronized (Cache.class) {
            if( !open() || object == null) {
                return false;
            }
            // A List is written element by element through writeList, each element under its own
            // key.
            if (object instanceof List) {
                return writeList((List<? extends T>) object);
            } else {
                try {
                    // A later object with the same generated key overwrites the earlier one.
                    mDb.put(String.format("%s:%s", mDbName, generateKey(object)), object);
                    return true;
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public boolean writeMetadata(String key, Object val) {
        synchronized (Cache.class) {
            if (open() && key != null && val != null) {
                try {
                    CacheMetadata metadata;
                    // All metadata lives in one CacheMetadata record under METADATA_KEY. Its key
                    // does not start with the db name, so prefix lookups by mDbName skip it. Each
                    // write reads the record, adds the pair and puts it back.
                    if (mDb.countKeys(METADATA_KEY) == 0) {
                        metadata = new CacheMetadata();
                        mDb.put(METADATA_KEY, metadata);
                    } else {
                        metadata = mDb.getObject(METADATA_KEY, CacheMetadata.class);
                    }
                    metadata.add(key, val);
                    mDb.put(METADATA_KEY, metadata);
                    return true;
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public Object readMetadata(String key) {
        synchronized (Cache.class) {
            Object item = null;
            if (open() && key != null) {
                try {
                    // Returns null when no metadata record exists yet or when the stored type does
                    // not match.
                    if (mDb.countKeys(METADATA_KEY) != 0) {
                        CacheMetadata metadata = mDb.getObject(METADATA_KEY, CacheMetadata.class);
                        if (metadata != null) {
                            item = metadata.get(key);
                        }
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
            return item;
        }
    }

    public T read(int index, Class classOfT) {
        synchronized (Cache.class) {
            T item = null;
            if (open() && classOfT != null) {
                try {
                    // The position follows the order of findKeys(mDbName), as resolved by
                    // getKeyAtIndex.
                    item = (T) mDb.getObject(getKeyAtIndex(index), classOfT);
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
            return item;
        }
    }

    public T read(String key, Class classOfT) {
        synchronized (Cache.class) {
            T item = null;
            if (open() && classOfT != null) {
                try {
                    // Only the record under exactly this key is read; a missing key returns null.
                    if (mDb.exists(key)) {
                        item = (T) mDb.getObject(key, classOfT);
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
            return item;
        }
    }

    public List<T> readAll(Class classOfT) {
        return readAll(classOfT, mDbName);
    }

    public List<T> readAll(Class classOfT, String prefix) {
        synchronized (Cache.class) {
            List<T> items = new ArrayList<T>();
            if (open() && classOfT != null && prefix != null) {
                try {
                    // findKeys matches by key prefix. With the default prefix mDbName every object
                    // this cache wrote is found, and each is then read singly.
                    String[] keys = mDb.findKeys(prefix);
                    for (String key : keys) {
                        items.add(this.read(key, classOfT));
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
            return items;
        }
    }

    public boolean delete(int index) {
        return delete(getKeyAtIndex(index));
    }

    public boolean delete(T t) {
        synchronized (Cache.class) {
            // The key is rebuilt from the object, so it must give the same generateKey result as
            // when the object was written.
            return t != null && delete(String.format("%s:%s", mDbName, generateKey(t)));
        }
    }

    public boolean delete(String key) {
        synchronized (Cache.class) {
            if (open() && key != null) {
                try {
                    // Deletes only the record under exactly this key; a missing key returns false.
                    if (mDb.exists(key)) {
                        mDb.del(key);
                        return true;
                    } else {
                        Log.d(TAG, String.format("delete() key %s not found", key));
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public boolean deleteAll() {
        // The calls short-circuit: if the first open or the destroy fails, nothing is reopened and
        // false is returned.
        return open() && destroy() && open();
    }

    public int count() {
        synchronized (Cache.class) {
            // -1 means the database could not be opened, as distinct from 0 for an empty cache.
            int count = -1;
            if (open()) {
                try {
                    count = mDb.countKeys(mDbName);
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }

            return count;
        }
    }

    public void updateLastTimeChecked() {
        writeMetadata(LAST_UPDATE_CHECK_KEY, System.currentTimeMillis());
    }

    public long getLastTimeChecked() {
        Object lastCheckTime = readMetadata(LAST_UPDATE_CHECK_KEY);
        // 0 means no check has been recorded yet.
        if (lastCheckTime != null && lastCheckTime instanceof Long) {
            return ((Long) lastCheckTime).longValue();
        }
        return 0;
    }

    /**
     * This is called from open() rather than from the constructor, so overrides may rely on fields
     * set in their own constructor.
     */
    protected String getCacheLocationPath(Context context) {
        return FileUtil.getAppDataPath(context, CACHE_DIRECTORY);
    }

    protected abstract String generateKey(T object);

    private boolean writeList(List<? extends T> objects) {
        synchronized (Cache.class) {
            if (open() && objects != null) {
                for (T object : objects) {
                    // Stops at the first object that fails, including a null element; objects
                    // written before it stay written.
                    if (!write(object)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    private String getKeyAtIndex(int index) {
        synchronized (Cache.class) {
            String key = null;
            if (open()) {
                try {
                    String[] keys = mDb.findKeys(mDbName);
                    // An index at or past the number of keys gives a null key.
                    if (index < keys.length) {
                        key = keys[index];
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return key;
        }
    }

    // In case we try to open a cache at the same directory with a different name.
    private boolean isDifferentDb() {
        try {
            Field dbPath = DBImpl.class.getDeclaredField("dbPath");
            dbPath.setAccessible(true);
            // Reads the private path of the open database through reflection and compares its end
            // with mDbName. For example, an open ".../user" and a requested "feed:abc" give true.
            // If the field can't be read it returns false, and the current handle is reused.
            String currentDb = (String) dbPath.get(mDb);
            if(currentDb != null && mDbName != null && !currentDb.endsWith(mDbName)) {
                return true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

}
