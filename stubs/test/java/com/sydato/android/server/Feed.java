// Part of the replacement API server (see ReplacementServer): each guide's feed of cards, posts,
// comments, reports, deletes and likes.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Feed {

    static void register(final ReplacementServer server) {
        final State state = server.state;

        server.route("GET", "/api/feed/([^/]+)/", request -> {
            JsonObject guide = state.guide(request.group(1));
            if (guide == null) {
                return ReplacementServer.Reply.status(404);
            }
            return ReplacementServer.Reply.json(cards(state, guide, null, request.user()));
        });

        server.route("GET", "/api/comment-discussions/([^/]+)/([^/]+)/(\\d+)/", request -> {
            JsonObject guide = state.guide(request.group(1));
            if (guide == null) {
                return ReplacementServer.Reply.status(404);
            }
            return ReplacementServer.Reply.json(cards(state, guide, request.group(3), null));
        });

        server.route("GET", "/api/sub-comments/([^/]+)/([^/]+)/(\\d+)/", request -> {
            JsonObject body = new JsonObject();
            body.add("comments", state.commentsOn(request.group(2), request.id(3)));
            return ReplacementServer.Reply.json(body);
        });

        server.route("POST", "/api/comments/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonObject payload = request.json();
            JsonObject guide = state.guide(payload.get("product_identifier").getAsString());
            if (guide == null) {
                return ReplacementServer.Reply.status(404);
            }
            String now = Instant.now().toString();
            if (payload.has("object_id")) {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", state.nextId());
                comment.addProperty("card_type", "comment");
                comment.addProperty("content_type", "comment.comment");
                comment.add("author", state.profile(user));
                comment.add("text", payload.get("text"));
                comment.addProperty("created_at", now);
                comment.addProperty("last_updated", now);
                comment.addProperty("like_count", 0);
                comment.add("object_id", payload.get("object_id"));
                comment.add("on_type", payload.get("content_type"));
                state.comments.add(comment);
                return ReplacementServer.Reply.created(comment);
            }
            JsonObject post = new JsonObject();
            post.add("author", user.get("user_id"));
            post.add("text", payload.get("text"));
            post.addProperty("created_at", now);
            JsonObject tags = new JsonObject();
            if (payload.has("tags") && payload.get("tags").isJsonArray()) {
                for (JsonElement tag : payload.getAsJsonArray("tags")) {
                    tags.add(tag.getAsJsonObject().get("object_id").getAsString(), tag);
                }
            }
            post.add("tags", tags);
            // A new posting's score is its id: above the lists' scores and growing with each one,
            // so that the app's caches, which key a card by score and type, keep each new card.
            JsonObject created = state.addPost(guide, post, "comment");
            return ReplacementServer.Reply.created(posting(state, created, created.get("id").getAsLong()));
        });

        server.route("POST", "/api/comments/(\\d+)/report/", request -> {
            if (state.posting(request.id(1)) == null) {
                return ReplacementServer.Reply.status(404);
            }
            state.reports.add("comment:" + request.id(1));
            return ReplacementServer.Reply.json(new JsonObject());
        });

        server.route("DELETE", "/api/comments/(\\d+)/", request -> {
            JsonObject user = request.user();
            JsonObject posting = state.posting(request.id(1));
            if (user == null || posting == null) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            if (!posting.has("author") || !posting.getAsJsonObject("author").get("user_id").equals(user.get("user_id"))) {
                return ReplacementServer.Reply.status(403);
            }
            state.postings.remove(posting);
            state.comments.remove(posting);
            return ReplacementServer.Reply.status(204);
        });

        server.route("POST", "/api/likes/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonObject payload = request.json();
            long objectId = payload.get("object_id").getAsLong();
            JsonObject target = payload.get("content_type").getAsString().equals("photo")
                    ? state.photo(objectId) : state.posting(objectId);
            if (target == null) {
                return ReplacementServer.Reply.status(404);
            }
            return ReplacementServer.Reply.json(like(state, user, target, payload));
        });
    }

    /**
     * Records the user's like or unlike of the target, and changes its count when the state
     * changes.
     */
    static JsonObject like(State state, JsonObject user, JsonObject target, JsonObject payload) {
        String legacyId = user.get("user_id").getAsString();
        List<JsonObject> likes = state.likes.get(legacyId);
        if (likes == null) {
            likes = new ArrayList<>();
            state.likes.put(legacyId, likes);
        }
        JsonObject like = null;
        for (JsonObject existing : likes) {
            if (existing.get("object_id").equals(payload.get("object_id")) && existing.get("content_type").equals(payload.get("content_type"))) {
                like = existing;
            }
        }
        boolean wasLiked = like != null && like.get("liked").getAsBoolean();
        boolean liked = payload.get("liked").getAsBoolean();
        if (like == null) {
            like = new JsonObject();
            like.addProperty("id", state.nextId());
            like.add("object_id", payload.get("object_id"));
            like.add("content_type", payload.get("content_type"));
            likes.add(like);
        }
        like.addProperty("liked", liked);
        like.addProperty("edited", System.currentTimeMillis());
        if (liked != wasLiked) {
            target.addProperty("like_count", target.get("like_count").getAsInt() + (liked ? 1 : -1));
        }
        return like;
    }

    /**
     * The guide's cards, the user's own among them, or, for a session id, the posts tagged with
     * that session.
     */
    static JsonObject cards(State state, JsonObject guide, String sessionId, JsonObject user) {
        long guideId = State.guideId(guide);
        JsonArray cards = new JsonArray();
        double score = 1000;
        if (sessionId == null) {
            JsonObject checkIn = card("check_in", score--);
            cards.add(checkIn);
            JsonArray attendances = new JsonArray();
            for (String legacyId : state.attendance.get(guideId)) {
                JsonObject attendance = new JsonObject();
                attendance.add("user", state.profile(state.user(legacyId)));
                attendance.addProperty("guide_id", guideId);
                attendance.addProperty("attending", true);
                attendance.addProperty("last_updated", Instant.now().toString());
                attendances.add(attendance);
            }
            if (attendances.size() > 0) {
                JsonObject latest = card("latest_check_in", score--);
                latest.add("attendances", attendances);
                cards.add(latest);
            }
            JsonObject upcoming = card("upcoming_session", score--);
            JsonArray sessions = new JsonArray();
            JsonArray events = guide.getAsJsonArray("events");
            for (int i = 0; i < Math.min(2, events.size()); i++) {
                sessions.add(events.get(i).getAsJsonObject().get("id"));
            }
            upcoming.add("sessions", sessions);
            cards.add(upcoming);
        }
        for (int i = state.postings.size() - 1; i >= 0; i--) {
            JsonObject posting = state.postings.get(i);
            if (posting.get("guide").getAsLong() == guideId && (sessionId == null || tagged(posting, sessionId))) {
                cards.add(posting(state, posting, score--));
            }
        }
        if (sessionId == null) {
            score = sessionCards(state, guide, user, cards, score);
            if (guide.getAsJsonArray("albums").size() > 0) {
                cards.add(card("join_the_fun", score--));
            }
            JsonObject liked = null;
            for (JsonObject photo : state.photos) {
                if (photo.get("guide").getAsLong() == guideId && photo.get("like_count").getAsInt() > 0
                        && (liked == null || photo.get("like_count").getAsInt() > liked.get("like_count").getAsInt())) {
                    liked = photo;
                }
            }
            if (liked != null) {
                JsonObject popular = card("most_popular_photo", score--);
                JsonArray best = new JsonArray();
                best.add(Photos.feedPhoto(liked));
                popular.add("photos", best);
                cards.add(popular);
            }
            JsonArray photos = new JsonArray();
            for (int i = state.photos.size() - 1; i >= 0; i--) {
                if (state.photos.get(i).get("guide").getAsLong() == guideId) {
                    photos.add(Photos.feedPhoto(state.photos.get(i)));
                }
            }
            if (photos.size() > 0) {
                JsonObject recent = card("most_recent_photo", score);
                recent.add("photos", photos);
                cards.add(recent);
            }
        }
        JsonObject body = new JsonObject();
        body.add("cards", cards);
        return body;
    }

    /**
     * The session most often in the users' synced My Schedules, the user's own My Schedule (when
     * the request names a user), and the sessions of limited capacity that have places left; each
     * card but the user's only when it has sessions. Gives the score for the next card.
     */
    private static double sessionCards(State state, JsonObject guide, JsonObject user, JsonArray cards, double score) {
        String productIdentifier = guide.getAsJsonObject("manifest").get("product_identifier").getAsString();
        String ownKey = user != null ? user.get("user_id").getAsString() + Sync.MY_SCHEDULE : null;
        Map<Long, Integer> counts = new HashMap<>();
        JsonArray mine = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> records : state.synced.entrySet()) {
            if (!records.getKey().endsWith(Sync.MY_SCHEDULE)) {
                continue;
            }
            for (JsonObject record : records.getValue().values()) {
                if (record.has("product_identifier") && productIdentifier.equals(record.get("product_identifier").getAsString())
                        && !(record.has("hidden") && record.get("hidden").getAsBoolean())) {
                    long eventId = record.get("event_id").getAsLong();
                    counts.put(eventId, counts.containsKey(eventId) ? counts.get(eventId) + 1 : 1);
                    if (records.getKey().equals(ownKey)) {
                        mine.add(eventId);
                    }
                }
            }
        }
        Long popular = null;
        for (Map.Entry<Long, Integer> count : counts.entrySet()) {
            if (popular == null || count.getValue() > counts.get(popular)) {
                popular = count.getKey();
            }
        }
        JsonArray limited = new JsonArray();
        for (JsonElement event : guide.getAsJsonArray("events")) {
            if (event.getAsJsonObject().has("maxCapacity")
                    && Sessions.registeredCount(state, event.getAsJsonObject()) < event.getAsJsonObject().get("maxCapacity").getAsInt()) {
                limited.add(event.getAsJsonObject().get("id"));
            }
        }
        JsonArray popularSessions = new JsonArray();
        if (popular != null) {
            popularSessions.add(popular);
        }
        String[] types = {"most_popular_session", "my_schedule", "limited_space_session"};
        JsonArray[] sessions = {popularSessions, mine, limited};
        for (int i = 0; i < types.length; i++) {
            // The feed is asked for without a user, so the My Schedule card always comes, and the
            // app fills it from its own My Schedule.
            if (sessions[i].size() > 0 || sessions[i] == mine) {
                JsonObject card = card(types[i], score--);
                card.add("sessions", sessions[i]);
                cards.add(card);
            }
        }
        return score;
    }

    private static boolean tagged(JsonObject posting, String sessionId) {
        return posting.has("tags") && posting.getAsJsonObject("tags").has(sessionId);
    }

    private static JsonObject card(String type, double score) {
        JsonObject card = new JsonObject();
        card.addProperty("card_type", type);
        card.addProperty("score", score);
        card.addProperty("card_hash", type + score);
        return card;
    }

    /**
     * A post as a card, with its comments.
     */
    static JsonObject posting(State state, JsonObject posting, double score) {
        JsonObject card = posting.deepCopy();
        card.remove("guide");
        card.addProperty("score", score);
        JsonArray comments = state.commentsOn(posting.get("content_type").getAsString(), posting.get("id").getAsLong());
        card.add("sub_comments", comments);
        card.addProperty("sub_comment_count", comments.size());
        if (posting.has("photo_id")) {
            card.add("photo", Photos.feedPhoto(state.photo(posting.get("photo_id").getAsLong())));
        }
        return card;
    }
}
