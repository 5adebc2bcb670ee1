/*
 * Prunes a list of feed cards in place in the background, using Iterator.remove, and rewrites the
 * session ids on some session cards. Check-in and latest check-in cards depend on whether the
 * current user attends guide GlobalsUtil.GUIDE_ID. Session cards of the listed types are kept only
 * for sessions found in the global guide's GuideEvent table. A my_schedule card also needs a
 * logged-in user and a saved session that starts within the next hour, and its ids are mirrored
 * into FeedUtil. Other cards pass through unchanged.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AsyncFeedFilterTask extends AsyncTask<Void, Void, List<? super FeedCard>> {

    private final Context mContext;
    /**
     * The list is changed in place, so the caller's list must support removal through its
     * iterator.
     */
    private List<? super FeedCard> mFeedCards;

    public AsyncFeedFilterTask(List<? super FeedCard> feedCards, Context context) {
        mFeedCards = feedCards;
        mContext = context;
    }

    @Override
    protected List<? super FeedCard> doInBackground(Void... params) {

        if (mFeedCards == null || mFeedCards.isEmpty()) {
            return null;
        }

        DaoSession daoSession = null;

        // The DAO comes from the global guide; when it cannot be obtained, every session card of
        // the checked types is removed.
        if (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getDatabase(mContext) != null) {
            daoSession = GlobalsUtil.GUIDE.getDatabase(mContext).getSession();
        }

        GuideEventDao guideEventDao = null;

        if (daoSession != null) {
            guideEventDao = daoSession.getGuideEventDao();
        }

        Iterator<? super FeedCard> iterator = mFeedCards.iterator();

        while (iterator.hasNext()) {

            Object card = iterator.next();

            // Null entries are skipped and left in the list.
            if (card == null) {
                continue;
            }

            // hide check-in cards when the user is already attending the guide
            if (card instanceof CheckIn) {
                if (CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                    iterator.remove();
                    continue;
                }
            }
            // for latest check in cards that are by current user or empty
            // they should show for only users who are attending
            else if (card instanceof LatestCheckIn) {
                // Applies only when the user is not attending. A non-null attendance list is
                // dropped when it is empty or has exactly one entry whose user equals
                // CURRENT_USER; one entry by the current user keeps skip true and removes the
                // card, while two entries set skip false and keep it. A null attendance list keeps
                // the card.
                if (!CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                    LatestCheckIn item = (LatestCheckIn) card;

                    if (item.getAttendanceList() != null) {
                        boolean skip = true;

                        if (!item.getAttendanceList().isEmpty()) {
                            if (GlobalsUtil.CURRENT_USER == null || item.getAttendanceList().size() != 1
                                    || item.getAttendanceList().get(0) == null
                                    || item.getAttendanceList().get(0).getUser() == null
                                    || !item.getAttendanceList().get(0).getUser().equals(GlobalsUtil.CURRENT_USER)) {
                                skip = false;
                            }
                        }

                        if (skip) {
                            iterator.remove();
                            continue;
                        }
                    }
                }
            }
            // need to make sure each session in these cards exists, don't show the card otherwise
            else if (card instanceof SessionCard
                    && (((SessionCard) card).getCardType().equals("most_popular_session")
                    || ((SessionCard) card).getCardType().equals("upcoming_session")
                    || ((SessionCard) card).getCardType().equals("limited_space_session"))) {

                // Each session id is looked up on its own: ids [4, 9] where only 9 has a
                // GuideEvent row leave the card with [9], and if none match the card is removed;
                // null ids are ignored.
                List<Integer> currentSessionIds = new ArrayList<>();

                if (guideEventDao != null && guideEventDao.queryBuilder() != null) {

                    for (Integer sessionId : ((SessionCard) card).getSessionIds()) {

                        if (sessionId != null) {

                            GuideEvent guideEvent = guideEventDao.queryBuilder()
                                    .where(GuideEventDao.Properties.Id.eq(sessionId))
                                    .unique();

                            if (guideEvent != null) {
                                currentSessionIds.add(sessionId);
                            }
                        }
                    }

                    if (!currentSessionIds.isEmpty()) {
                        ((SessionCard) card).setSessionIds(currentSessionIds);
                    } else {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
            // keep only my schedule sessions that exist and start within the next hour,
            // and also cache them so users can be reminded about them
            else if (card instanceof SessionCard
                    && ((SessionCard) card).getCardType().equals("my_schedule")) {

                // only show logged in users their my schedule cards
                if (!SessionState.getInstance(mContext).isUserLoggedIn()) {
                    iterator.remove();
                    continue;
                }

                // If the user is not logged in, or is logged in with no saved schedule items, the
                // card is removed before any database access.
                List<MyScheduleItem> myScheduleItems = ScheduleUtil.loadMyScheduleItems(mContext);

                if (myScheduleItems == null || myScheduleItems.isEmpty()) {
                    iterator.remove();
                    continue;
                }

                List<Integer> currentSessionIds = new ArrayList<>();

                if (guideEventDao != null && guideEventDao.queryBuilder() != null) {

                    for (MyScheduleItem item : myScheduleItems) {
                        if (item != null) {
                            GuideEvent guideEvent = guideEventDao.queryBuilder()
                                    .where(GuideEventDao.Properties.Id.eq(item.getId()))
                                    .unique();

                            // The ids come from the saved schedule items, not from the card. An
                            // item counts only if its event exists and its localized start time
                            // passes DateUtil.isInNextHour.
                            if (guideEvent != null && DateUtil.isInNextHour(DateUtil.getLocalizedDate(mContext, guideEvent.getLocalStartTimeString()))) {
                                currentSessionIds.add(item.getId().intValue());
                            }
                        }
                    }

                    if (!currentSessionIds.isEmpty()) {
                        ((SessionCard) card).setSessionIds(currentSessionIds);

                        // The stored my-schedule ids are replaced by exactly this set, or cleared
                        // when nothing qualifies; when the DAO is missing they are left untouched.
                        FeedUtil.removeAllMyScheduleSessionIds();
                        FeedUtil.setMyScheduleSessionIds(currentSessionIds);
                    } else {
                        iterator.remove();

                        FeedUtil.removeAllMyScheduleSessionIds();
                    }
                } else {
                    iterator.remove();
                }
            }
        }

        // The same list instance that was passed in is returned, now pruned; null or empty input
        // gives null instead.
        return mFeedCards;
    }
}
