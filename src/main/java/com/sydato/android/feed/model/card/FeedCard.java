/*
 * Base model for feed cards, holding the server card type, a ranking score and a hash, and turning
 * the card type into an integer view type through a fixed table. Subclasses extend both the Parcel
 * constructor and writeToParcel by calling super first, so these four fields always lead the
 * parcel. The view type is resolved eagerly by setCardType, or lazily on the first getCardViewType
 * call when the type string was assigned directly.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.util.ComparisonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FeedCard implements Parcelable {

    /**
     * Values run from 1 to 13 with 8 absent and are not in key order (most_recent_photo is 6,
     * most_popular_photo is 7); 14 is what setCardType uses for any type not listed.
     */
    public static final Map<String, Integer> sFeedViewTypeMap;
    static {
        Map<String, Integer> map = new HashMap<>();

        map.put("comment", 1);
        map.put("admin_post", 2);
        map.put("join_the_fun", 3);
        map.put("check_in", 4);
        map.put("latest_check_in", 5);
        map.put("most_popular_photo", 7);
        map.put("most_recent_photo", 6);
        map.put("most_popular_session", 10);
        map.put("upcoming_session", 9);
        map.put("my_schedule", 11);
        map.put("limited_space_session", 12);
        map.put("sponsor_post", 13);

        sFeedViewTypeMap = Collections.unmodifiableMap(map);
    }

    @SerializedName("card_type")
    protected String mCardType;

    @SerializedName("score")
    protected double mScore;

    @SerializedName("card_hash")
    protected String mCardHash;

    // View type derived from mCardType; -1 until resolved
    private int mCardViewType = -1;

    public FeedCard() {}

    public FeedCard(Parcel in) {
        mCardType = in.readString();
        mScore = in.readDouble();
        // The resolved view type travels in the parcel, so a card parceled before resolution
        // arrives still at -1 and resolves on first use.
        mCardViewType = in.readInt();
        mCardHash = in.readString();
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String cardType) {
        // Example: sponsor_post yields 13, while null or an unlisted string yields 14. The
        // containsKey guard keeps the unboxing of get from ever seeing null.
        if (sFeedViewTypeMap.containsKey(cardType)) {
            mCardViewType = sFeedViewTypeMap.get(cardType);
        } else {
            mCardViewType = 14;
        }

        mCardType = cardType;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public int getCardViewType() {
        // -1 means not yet resolved, as when Gson filled mCardType without calling the setter;
        // resolving stores the result in mCardViewType, so later calls skip this step.
        if (mCardViewType == -1) {
            setCardType(mCardType);
        }

        return mCardViewType;
    }

    public String getCardHash() {
        return mCardHash;
    }

    public void setCardHash(String cardHash) {
        mCardHash = cardHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCardType);
        out.writeDouble(mScore);
        out.writeInt(mCardViewType);
        out.writeString(mCardHash);
    }

    public static final Creator<FeedCard> CREATOR = new Creator<FeedCard>() {
        @Override
        public FeedCard createFromParcel(Parcel in) {
            return new FeedCard(in);
        }

        @Override
        public FeedCard[] newArray(int size) {
            return new FeedCard[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null || !FeedCard.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        FeedCard otherCard = (FeedCard) o;

        // Only card type and score take part; hash and view type are ignored, and score uses exact
        // double equality.
        return ComparisonUtil.equals(getCardType(), otherCard.getCardType()) &&
                getScore() == otherCard.getScore();
    }
}
