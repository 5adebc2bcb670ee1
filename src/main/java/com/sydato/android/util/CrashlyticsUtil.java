package com.sydato.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;

/**
 * Keys that crash reports carry, and reports of database failures.
 */
public class CrashlyticsUtil {

    public static void setKeyCommitHash(Context context) {
        Crashlytics.setString("commit_hash", context.getString(R.string.commit_hash));
    }

    public static void setKeyGuideId(int guideId) {
        Crashlytics.setString("guide_id", String.valueOf(guideId));
    }

    public static void setKeyEventId(Long eventId) {
        // A null id is reported as the text "null".
        Crashlytics.setString("event_id", String.valueOf(eventId));
    }

    /**
     * Reports a database failure with the guide, the event and the state of the database.
     */
    public static void sendDatabaseDebugReportForEvent(SQLiteDatabase db, Exception e, long guideId, long eventId) {
        // These overwrite any guide and event keys set earlier, so the report carries this
        // failure's ids.
        Crashlytics.setString("guide_id", String.valueOf(guideId));
        Crashlytics.setString("event_id", String.valueOf(eventId));
        if (db != null) {
            Crashlytics.setString("db_path", db.getPath());
            Crashlytics.setString("db_open", String.valueOf(db.isOpen()));
            // The version is only asked of an open database; a closed one reports an empty
            // version.
            Crashlytics.setString("db_version", db.isOpen() ? String.valueOf(db.getVersion()) : "");
        }
        Crashlytics.logException(e);
    }
}
