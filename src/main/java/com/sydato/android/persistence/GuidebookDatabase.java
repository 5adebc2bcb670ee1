package com.sydato.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;

/**
 * The app's own database: the user's My Schedule, to-do lists and reminders, across guides.
 */
public class GuidebookDatabase {

    private static final String NAME = "guidebook.db";

    private static DaoMaster daoMaster;

    public GuidebookDatabase(Context context) {
        initialize(context);
    }

    /**
     * Opens the database, making its tables if they are missing.
     */
    public static synchronized void initialize(Context context) {
        // The database is opened once per process, and all later calls and instances share it.
        if (daoMaster == null) {
            SQLiteDatabase db = new DaoMaster.OpenHelper(context.getApplicationContext(), NAME, null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // On a version change, only missing tables are made; existing tables and rows
                    // stay as they are.
                    DaoMaster.createAllTables(db, true);
                }
            }.getWritableDatabase();
            daoMaster = new DaoMaster(db);
        }
    }

    public DaoSession newAppSession() {
        // Each call gives a new session over the shared database.
        return daoMaster.newSession();
    }
}
