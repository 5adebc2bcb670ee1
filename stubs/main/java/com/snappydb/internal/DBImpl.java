// Replacement for SnappyDB's store (see com.snappydb.DB): LevelDB on disk, values written by Kryo.
package com.snappydb.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.snappydb.DB;
import com.snappydb.SnappydbException;

import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBImpl implements DB {

    private final String dbPath;
    private final Kryo kryo = new Kryo();
    private org.iq80.leveldb.DB db;

    public DBImpl(String dbPath) throws SnappydbException {
        this.dbPath = dbPath;
        kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        kryo.setClassLoader(DBImpl.class.getClassLoader());
        try {
            db = Iq80DBFactory.factory.open(new File(dbPath), new Options().createIfMissing(true));
        } catch (IOException e) {
            throw new SnappydbException("can't open " + dbPath, e);
        }
    }

    @Override
    public boolean isOpen() {
        return db != null;
    }

    @Override
    public void close() throws SnappydbException {
        if (db != null) {
            try {
                db.close();
            } catch (IOException e) {
                throw new SnappydbException("can't close " + dbPath, e);
            } finally {
                db = null;
            }
        }
    }

    @Override
    public void destroy() throws SnappydbException {
        close();
        try {
            Iq80DBFactory.factory.destroy(new File(dbPath), new Options());
        } catch (IOException e) {
            throw new SnappydbException("can't destroy " + dbPath, e);
        }
    }

    @Override
    public void put(String key, Object value) throws SnappydbException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Output output = new Output(bytes)) {
            kryo.writeClassAndObject(output, value);
        }
        open().put(bytes(key), bytes.toByteArray());
    }

    @Override
    public void put(String key, Serializable value) throws SnappydbException {
        put(key, (Object) value);
    }

    @Override
    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        byte[] value = open().get(bytes(key));
        if (value == null) {
            throw new SnappydbException("no value for " + key);
        }
        try (Input input = new Input(value)) {
            return className.cast(kryo.readClassAndObject(input));
        }
    }

    @Override
    public boolean exists(String key) throws SnappydbException {
        return open().get(bytes(key)) != null;
    }

    @Override
    public void del(String key) throws SnappydbException {
        open().delete(bytes(key));
    }

    @Override
    public String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<>();
        try (DBIterator iterator = open().iterator()) {
            for (iterator.seek(bytes(prefix)); iterator.hasNext(); ) {
                Map.Entry<byte[], byte[]> entry = iterator.next();
                String key = new String(entry.getKey(), StandardCharsets.UTF_8);
                if (!key.startsWith(prefix)) {
                    break;
                }
                keys.add(key);
            }
        } catch (IOException e) {
            throw new SnappydbException("can't read " + dbPath, e);
        }
        return keys.toArray(new String[0]);
    }

    @Override
    public int countKeys(String prefix) throws SnappydbException {
        return findKeys(prefix).length;
    }

    private org.iq80.leveldb.DB open() throws SnappydbException {
        if (db == null) {
            throw new SnappydbException(dbPath + " is closed");
        }
        return db;
    }

    /**
     * A key must not be empty.
     */
    private static byte[] bytes(String key) throws SnappydbException {
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("Key must not be empty");
        }
        return key.getBytes(StandardCharsets.UTF_8);
    }
}
