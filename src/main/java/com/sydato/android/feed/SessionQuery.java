/*
 * Builds raw SQL SELECT strings over guidebook_event, aliased T, for session lists. getFullQuery
 * adds an optional T.id filter from mTrackIds. It then adds either a case-insensitive name search
 * or, if requested, a filter for unfinished events, followed by a fixed ordering and optional
 * paging. getFullMyScheduleQuery instead limits T.id to the guide's non-hidden my-schedule items.
 */
package com.sydato.android.feed;

import android.text.TextUtils;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SessionQuery {
    private int mGuideId;
    private boolean mOnlyShowCurrentEvents;
    private String mSearchText;
    private long[] mTrackIds;
    /**
     * -1 means unset; paging is appended only after both limit and offset have been set.
     */
    private int mLimit = -1;
    private int mOffset = -1;

    public SessionQuery(int guideId) {
        initialize(guideId, false, null, null);
    }

    public SessionQuery(int guideId, String searchText) {
        initialize(guideId, false, searchText, null);
    }

    public SessionQuery(int guideId, boolean onlyShowCurrentEvents, long... trackIds) {
        initialize(guideId, onlyShowCurrentEvents, null, trackIds);
    }

    /**
     * Ids {3, 7} with onlyShowCurrentEvents true and no search give: Select * from guidebook_event
     * as T where T.id in (3,7) and datetime(T.endTime) >= datetime(current_timestamp, 'localtime')
     * order by T.startTime, T.rank, T.name, T.endTime.
     */
    public String getFullQuery() {

        StringBuilder query = new StringBuilder();

        query.append("Select * from guidebook_event as T ");
        query.append(getQuery());

        // Search text takes precedence, so a search never applies the current-events filter.
        if (!TextUtils.isEmpty(mSearchText)) {
            appendSearchQuery(query);
        } else {
            appendOnlyCurrentEvents(query);
        }

        appendOrderBy(query);
        appendLimitAndOffset(query);

        return query.toString();
    }

    /**
     * Search text, the id filter, the current-events flag and paging are all ignored here; items 5
     * and 8 give a where T.id in (5, 8) clause before the ordering.
     */
    public String getFullMyScheduleQuery(MyScheduleItemDao myScheduleItemDao) {

        StringBuilder query = new StringBuilder();

        query.append("Select * from guidebook_event as T ");
        query.append(getMyScheduleQuery(myScheduleItemDao));

        appendOrderBy(query);

        return query.toString();
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Arrays.toString renders [5, 8], and swapping the brackets yields the SQL list (5, 8); no
     * items give ().
     */
    public static String getMyScheduleItemIdSqlArray(MyScheduleItemDao myScheduleItemDao, int guideId) {
        List<MyScheduleItem> items = getMyScheduleItems(myScheduleItemDao, guideId);

        long[] ids = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getId();
        }
        String idString = Arrays.toString(ids);
        return idString.replace('[', '(').replace(']', ')');
    }

    /**
     * Returns only this guide's items whose Hidden flag is false.
     */
    public static List<MyScheduleItem> getMyScheduleItems(MyScheduleItemDao myScheduleItemDao, int guideId) {
        QueryBuilder<MyScheduleItem> qb = myScheduleItemDao.queryBuilder();
        return qb.where(
                qb.and(MyScheduleItemDao.Properties.GuideId.eq(guideId),
                        MyScheduleItemDao.Properties.Hidden.eq(false)))
                .list();
    }

    private void initialize(int guideId, boolean onlyShowCurrentEvents, String searchText, long... trackIds) {
        mGuideId = guideId;
        mOnlyShowCurrentEvents = onlyShowCurrentEvents;
        mSearchText = searchText;
        mTrackIds = trackIds;
    }

    private String getQuery() {
        StringBuilder query = new StringBuilder();

        appendBaseAndTrackWhere(query);

        return query.toString();
    }

    private String getMyScheduleQuery(MyScheduleItemDao myScheduleItemDao) {
        StringBuilder query = new StringBuilder();

        appendMyScheduleWhere(query, myScheduleItemDao);

        return query.toString();
    }

    private void appendBaseAndTrackWhere(StringBuilder query) {
        if (mTrackIds != null && mTrackIds.length > 0) {
            query.append("where ");

            if (mTrackIds.length > 0) {
                appendTrackString(query);
            }
        }
    }

    private void appendTrackString(StringBuilder query) {
        query.append("T.id in (");
        for (int i = 0; i < mTrackIds.length; i++) {
            query.append(mTrackIds[i]);
            if (i < mTrackIds.length - 1) {
                query.append(",");
            }
        }
        query.append(")");
    }

    private void appendMyScheduleWhere(StringBuilder query, MyScheduleItemDao myScheduleItemDao) {
        query.append(" where T.id in ");
        query.append(getMyScheduleItemIdSqlArray(myScheduleItemDao, mGuideId));
    }


    /**
     * The connector follows appendBaseAndTrackWhere: " and" when an id filter already opened the
     * WHERE clause, " where" otherwise; rows whose end time is now or later in local time are
     * kept.
     */
    private void appendOnlyCurrentEvents(StringBuilder query) {
        if (mOnlyShowCurrentEvents) {
            // Return only the events that have yet to finish
            String clause = (mTrackIds != null && mTrackIds.length > 0) ? " and" : " where";
            String queryString = clause + " datetime(T.endTime) >= datetime(current_timestamp, 'localtime')";
            query.append(queryString);
        }
    }

    private void appendOrderBy(StringBuilder query) {
        query.append(" order by T.startTime, T.rank, T.name, T.endTime");
    }

    private void appendSearchQuery(StringBuilder query) {
        if (!TextUtils.isEmpty(mSearchText)) {
            // The text is quoted so the pattern matches it as written, and single quotes are
            // escaped so it stays inside the SQL string literal.
            String escapedSearchText = Pattern.quote(mSearchText).replace("'", "''");
            // The text it's becomes \Qit''s\E, giving where T.name REGEXP '(?i).*\Qit''s\E.*', a
            // case-insensitive contains match.
            query.append(String.format("where T.name REGEXP %1$s", String.format("'(?i).*%s.*'", escapedSearchText)));
        }
    }

    private void appendLimitAndOffset(StringBuilder query) {
        // A limit of 20 with an offset of 40 appends " LIMIT 20 OFFSET 40".
        if (mLimit != -1 && mOffset != -1) {
            query.append(String.format(" LIMIT %s OFFSET %s", mLimit, mOffset));
        }
    }
}
