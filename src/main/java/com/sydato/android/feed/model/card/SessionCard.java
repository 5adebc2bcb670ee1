/*
 * Feed card carrying a list of session ids on top of FeedCard's fields, parceled after them as a
 * plain list of Integer values.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionCard extends FeedCard {

    @SerializedName("sessions")
    List<Integer> mSessionIds;

    public SessionCard() {}

    public SessionCard(Parcel in) {
        super(in);
        // readList fills a fresh list, so an unparceled card always has a non-null list, empty
        // when none was written. The null class loader suffices because Integer is a type Parcel
        // writes natively.
        mSessionIds = new ArrayList<Integer>();
        in.readList(mSessionIds, null);
    }

    public static final Creator<SessionCard> CREATOR = new Creator<SessionCard>() {
        @Override
        public SessionCard createFromParcel(Parcel in) {
            return new SessionCard(in);
        }

        @Override
        public SessionCard[] newArray(int size) {
            return new SessionCard[size];
        }
    };

    public List<Integer> getSessionIds() {
        return mSessionIds;
    }

    public void setSessionIds(List<Integer> sessionIds) {
        mSessionIds = sessionIds;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Substitutes an empty list on this object so writeList always gets a list; after
        // parceling, getSessionIds returns an empty list rather than null.
        if (mSessionIds == null) {
            mSessionIds = new ArrayList<>();
        }
        out.writeList(mSessionIds);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !SessionCard.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        SessionCard otherSessionCard = (SessionCard) o;

        // Adds the session id lists to FeedCard's comparison of card type and score.
        return super.equals(o) &&
                ComparisonUtil.equals(getSessionIds(), otherSessionCard.getSessionIds());
    }
}
