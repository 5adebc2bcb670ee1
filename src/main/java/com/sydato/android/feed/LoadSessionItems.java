/*
 * Loads sessions as a Cursor plus one ScheduleRowData per row, then hands both to a Listener.
 * execute opens the given guide's database for track lookups and the app database for event
 * connections and my-schedule items. It also uses the guide DAO session stored in
 * Persistence.GUIDE_SESSION under GlobalsUtil.GUIDE_ID; without that session nothing is queried
 * and the cursor is null. The subclass supplies the query through executeQuery. onPostExecute
 * passes getResult() and the row list to the listener when one is set.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.DaoSession;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.model.ScheduleRowDataFactory;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public abstract class LoadSessionItems extends Task<Cursor> {

    public static final String TAG = "LoadSessionItems";

    public interface Listener {
        void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData);
    }

    protected SessionQuery mQuery;
    protected GuideDatabase mGuidedb;
    private Guide mGuide;

    /**
     * This is the only factory, and it yields All, which runs mQuery against the guide database.
     */
    public static LoadSessionItems getLoadAll(SessionQuery sessionQuery, Guide guide, Context context) {
        return new LoadSessionItems.All(sessionQuery, guide, context);
    }

    private Context mContext;
    private Listener mListener;
    private List<ScheduleRowData> mRowData;

    /**
     * Without a listener, onPostExecute delivers nothing and the results are dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Cursor execute() throws Cancelled {
        Cursor cursor = null;
        mGuidedb = mGuide != null ? mGuide.getDatabase(mContext) : null;

        GuideTrackDao guideTrackDao = null;

        if (mGuidedb != null && mGuidedb.getSession() != null) {
            guideTrackDao = mGuidedb.getSession().getGuideTrackDao();
        }

        GuidebookDatabase db = new GuidebookDatabase(mContext);

        EventConnectionDao eventConnectionDao = null;

        DaoSession daoSession = db.newAppSession();

        if (daoSession != null) {
            eventConnectionDao = daoSession.getEventConnectionDao();
        }

        com.sydato.android.guide.DaoSession guideDaoSession = null;

        if(Persistence.GUIDE_SESSION != null){
            guideDaoSession = Persistence.GUIDE_SESSION.get(GlobalsUtil.GUIDE_ID);
        }

        if (guideDaoSession != null) {
            GuideEventLocationDao guideEventLocationDao = guideDaoSession.getGuideEventLocationDao();

            // now() is static, so currentDate is today's date in the default time zone; zone comes
            // from the global guide summary and stays null when there is none.
            LocalDate singleLocalDate = new LocalDate();
            LocalDate currentDate = singleLocalDate.now();
            DateTimeZone zone = null;

            if(GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null) {
                zone = GlobalsUtil.GUIDE.getSummary().dateTimeZone;
            }

            ScheduleRowDataFactory scheduleRowDataFactory = new ScheduleRowDataFactory(currentDate, 0, zone, mContext, guideTrackDao, eventConnectionDao, guideEventLocationDao);


            try {
                MyScheduleItemDao myScheduleItemDao = null;

                if (daoSession != null) {
                    myScheduleItemDao = daoSession.getMyScheduleItemDao();
                }

                cursor = executeQuery(myScheduleItemDao);

                if (cursor != null) {
                    // One row-data entry is built per cursor row in row order, so index i in
                    // mRowData matches cursor position i unless an exception stops the loop.
                    mRowData = new ArrayList<>(cursor.getCount());

                    for (int i = 0; i < cursor.getCount(); i++) {
                        GuideEventCursor guideEventCursor = new GuideEventCursor(cursor, i);

                        if (scheduleRowDataFactory != null) {
                            mRowData.add(scheduleRowDataFactory.fromEventCursor(guideEventCursor, myScheduleItemDao, true));
                        }
                    }
                }
            } catch (NullPointerException e) {
                // Failures are reported, not thrown. NullPointerException and corrupt-database
                // errors send a database debug report when both the track DAO and the guide exist,
                // and are logged otherwise; OutOfMemoryError is only logged. Any cursor already
                // obtained is still returned, and mRowData may hold fewer entries than it has
                // rows.
                if (guideTrackDao != null && mGuide != null) {
                    CrashlyticsUtil.sendDatabaseDebugReportForEvent(guideTrackDao.getDatabase(), e, mGuide.getGuideId(), 0);
                } else {
                    Crashlytics.logException(e);
                }
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
            } catch (SQLiteDatabaseCorruptException e) {
                if (guideTrackDao != null && mGuide != null) {
                    CrashlyticsUtil.sendDatabaseDebugReportForEvent(guideTrackDao.getDatabase(), e, mGuide.getGuideId(), 0);
                } else {
                    Crashlytics.logException(e);
                }
            }
        }

        return cursor;
    }


    @Override
    protected void onPostExecute() {
        if (mListener != null) {
            mListener.onCursorLoaded(getResult(), mRowData);
        }
    }

    /**
     * Without a guide database this returns null, leaving both the cursor and the row data unset.
     */
    private static class All extends LoadSessionItems {

        @Override
        protected Cursor executeQuery(MyScheduleItemDao myScheduleItemDao) {
            Cursor cursor = null;

            if (mGuidedb != null) {
                cursor = mGuidedb.queryGuideSessions(mQuery);
            }

            return cursor;
        }

        private All(SessionQuery query, Guide guide, Context context) {
            super(query, guide, context);
        }
    }

    /**
     * Because this constructor is private, only classes nested here can extend LoadSessionItems.
     */
    private LoadSessionItems(SessionQuery query, Guide guide, Context context) {
        mQuery = query;
        mContext = context;
        mGuide = guide;
    }

    /**
     * The DAO is null when newAppSession gave no session; each implementation decides whether to
     * use it.
     */
    protected abstract Cursor executeQuery(MyScheduleItemDao myScheduleItemDao);
}
