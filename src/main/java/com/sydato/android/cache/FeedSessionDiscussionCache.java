/*
 * Stores one session's discussion cards in a feed database whose suffix is the session id. The
 * session id is also added to each key, and a comment update time is kept per session in the
 * metadata.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.feed.model.card.FeedCard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedSessionDiscussionCache extends FeedCache {
    private String mSessionId;

    /**
     * Session keys carry one more colon-separated part, so this pattern needs at least four
     * colons.
     */
    private static final Pattern CARD_TYPE_FROM_KEY_PATTERN = Pattern.compile(".*:.*:.*:.*:(.*)");

    public FeedSessionDiscussionCache(Context context, String productIdentifier, long sessionId) {
        // For product "abc" and session 9 the database is "feed:abc:9", and a card sits under
        // "feed:abc:9:9:<score>:<type>".
        super(context, productIdentifier, String.valueOf(sessionId));
        mSessionId = String.valueOf(sessionId);
    }

    @Override
    protected  String generateKey(Object object) {
        FeedCard card = (FeedCard) object;
        return String.format("%s:%s:%s", mSessionId, card.getScore(), card.getCardType());
    }

    protected  String parseCardTypeFromKey(String key) {
        Matcher m = CARD_TYPE_FROM_KEY_PATTERN.matcher(key);
        if(m.find()) {
            return m.group(1);
        }
        return null;
    }

    public void updateLastTimeCommentsUpdated(long sessionId) {
        // The key "last_update_check_ms:<sessionId>" keeps this value separate from the cache-wide
        // getLastTimeChecked value.
        writeMetadata(String.format("%s:%s", LAST_UPDATE_CHECK_KEY, sessionId), System.currentTimeMillis());
    }

    public long getLastTimeCommentsUpdated(long sessionId) {
        Object lastCheckTime = readMetadata(String.format("%s:%s", LAST_UPDATE_CHECK_KEY, sessionId));
        if (lastCheckTime != null && lastCheckTime instanceof Long) {
            return ((Long) lastCheckTime).longValue();
        }
        // Returns 0 when no update has been recorded for the session.
        return 0;
    }

}
