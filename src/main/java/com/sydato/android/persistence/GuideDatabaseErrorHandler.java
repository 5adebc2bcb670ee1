package com.sydato.android.persistence;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Finds and clears a corrupt guide database. A cleared guide no longer counts as downloaded, so it
 * is fetched again.
 */
public class GuideDatabaseErrorHandler implements DatabaseErrorHandler {

    public static GuideDatabaseErrorHandler newInstance() {
        return new GuideDatabaseErrorHandler();
    }

    public boolean isCorrupted(SQLiteDatabase db) {
        // A null database counts as corrupt.
        return db == null || !db.isDatabaseIntegrityOk();
    }

    public void resolveCorruption(SQLiteDatabase db) {
        // The path is read before closing, because the delete below needs it.
        String path = db.getPath();
        if (db.isOpen()) {
            db.close();
        }
        // Deletes the file with its journal files, so the guide then counts as not downloaded.
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    @Override
    public void onCorruption(SQLiteDatabase db) {
        resolveCorruption(db);
    }
}
