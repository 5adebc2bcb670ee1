/*
 * Reads a feed whose cards array mixes several kinds of card. getGson returns a Gson whose
 * FeedCard deserializer looks up each card's card_type in sFeedCardTypeMap and reads the card
 * again, with a plain Gson, as that class. Each element of the list is therefore the subclass its
 * type names.
 */
package com.sydato.android.rest.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.SessionCard;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.rest.model.CustomDeserializerModel;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A guide's feed: cards of several kinds, each read as the class that its card_type names.
 */
public class GetFeedResponse implements CustomDeserializerModel {

    /**
     * Card type to card class. A type that is not listed is read as a plain FeedCard.
     */
    public static final Map<String, Class> sFeedCardTypeMap;
    static {
        Map<String, Class> map = new HashMap<>();
        map.put("comment", Post.class);
        map.put("admin_post", AdminPost.class);
        // A known type with no subclass of its own, so it reads as a base FeedCard, like an
        // unlisted type.
        map.put("join_the_fun", FeedCard.class);
        map.put("check_in", CheckIn.class);
        map.put("latest_check_in", LatestCheckIn.class);
        map.put("most_popular_photo", Photos.class);
        // Several types can share one class; both photo cards become Photos.
        map.put("most_recent_photo", Photos.class);
        map.put("most_popular_session", SessionCard.class);
        map.put("upcoming_session", SessionCard.class);
        map.put("my_schedule", SessionCard.class);
        map.put("limited_space_session", SessionCard.class);
        map.put("sponsor_post", Sponsor.class);
        // Wrapped as unmodifiable so other code can read the mapping but not change it.
        sFeedCardTypeMap = Collections.unmodifiableMap(map);
    }

    @SerializedName("cards")
    private List<FeedCard> mCards;

    public List<FeedCard> getCards() {
        return mCards;
    }

    @Override
    public Gson getGson() {
        // Inner reads use a Gson without this deserializer; for a card read as FeedCard itself,
        // the outer Gson would call this deserializer again without end. Objects nested inside a
        // card are therefore read without type dispatch.
        final Gson plain = new Gson();
        return new GsonBuilder()
                .registerTypeAdapter(FeedCard.class, new JsonDeserializer<FeedCard>() {
                    @Override
                    public FeedCard deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                        // A card that is not a JSON object makes getAsJsonObject throw, which
                        // fails the whole parse.
                        JsonObject card = json.getAsJsonObject();
                        JsonElement cardType = card.get("card_type");
                        // A missing or JSON-null card_type, or one not in the map, falls through
                        // to FeedCard; for example "upcoming_session" gives SessionCard, while
                        // "poll" gives FeedCard.
                        Class cardClass = cardType != null && !cardType.isJsonNull()
                                ? sFeedCardTypeMap.get(cardType.getAsString()) : null;
                        return plain.fromJson(card, cardClass != null ? cardClass : FeedCard.class);
                    }
                })
                .create();
    }
}
