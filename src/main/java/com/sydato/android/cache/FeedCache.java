/*
 * Stores a guide's feed cards under keys that end in score and card type. It reads them back by
 * mapping each card type to its class through GetFeedResponse.sFeedCardTypeMap.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.rest.response.GetFeedResponse;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedCache extends GuideSpecificCache {

    private static final String DB_NAME = "feed";

    /**
     * Greedy matching leaves group 1 as the text after the last colon, so "feed:abc:12:event"
     * yields "event". Keys with fewer than three colons do not match.
     */
    private static final Pattern CARD_TYPE_FROM_KEY_PATTERN = Pattern.compile(".*:.*:.*:(.*)");

    public FeedCache(Context context, String productIdentifier) {
        super(context, DB_NAME, productIdentifier, null);
    }

    public FeedCache(Context context, String productIdentifier, String suffix) {
        super(context, DB_NAME, productIdentifier, suffix);
    }

    public List<FeedCard> getCards() {
        List<FeedCard> cards = new ArrayList<>();
        String[] keys;
        try {
            keys = mDb.findKeys(mDbName);
            for (String key : keys) {
                String cardType = parseCardTypeFromKey(key);
                // Keys whose card type has no mapped class are skipped rather than read as the
                // wrong class.
                if (cardType != null && GetFeedResponse.sFeedCardTypeMap.containsKey(cardType)) {
                    // Inserting at the front reverses the order that findKeys returns.
                    cards.add(0, (FeedCard) read(key, GetFeedResponse.sFeedCardTypeMap.get(cardType)));
                }
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        return cards;
    }


    @Override
    protected  String generateKey(Object object) {
        FeedCard card = (FeedCard) object;
        // Stored as "<mDbName>:<score>:<cardType>", which parseCardTypeFromKey splits again.
        return String.format("%s:%s", card.getScore(), card.getCardType());
    }

    protected  String parseCardTypeFromKey(String key) {
        Matcher m = CARD_TYPE_FROM_KEY_PATTERN.matcher(key);
        if(m.find()) {
            return m.group(1);
        }
        return null;
    }

}
