/*
 * Opens one guide's SQLite file, creating it if needed, with GuideDatabaseErrorHandler, which
 * closes and deletes the file when it is found corrupt. The constructor makes sure every table
 * exists and keeps a DAO session over the connection for the object's lifetime.
 */
package com.sydato.android.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.feed.SessionQuery;
import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;

import java.io.File;

/**
 * The database of one downloaded guide: its sessions, tracks, locations, points of interest and
 * menu.
 */
public class GuideDatabase {

    private final DaoSession session;

    public GuideDatabase(File file) {
        // Opened read-write with CREATE_IF_NECESSARY, so a missing file becomes an empty database
        // instead of an error.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY,
                GuideDatabaseErrorHandler.newInstance());
        // true means tables that already exist are kept, so opening a downloaded guide leaves its
        // rows alone.
        DaoMaster.createAllTables(db, true);
        session = new DaoMaster(db).newSession();
    }

    public DaoSession getSession() {
        return session;
    }

    public Cursor queryGuideSessions(SessionQuery query) {
        // The SQL comes entirely from the query object with no bound arguments, and the caller
        // owns the returned cursor.
        return session.getDatabase().rawQuery(query.getFullQuery(), null);
    }
}
