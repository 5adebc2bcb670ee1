// Part of the replacement API server (see ReplacementServer): everything it knows, in memory.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> guides = new ArrayList<>();
    /** Session tokens, to the legacy id of their user. */
    final Map<String, String> tokens = new HashMap<>();
    /** Legacy ids of the users checked in, by guide id. */
    final Map<Long, Set<String>> attendance = new HashMap<>();
    final List<JsonObject> invitations = new ArrayList<>();
    final List<JsonObject> connections = new ArrayList<>();
    /** Posts, admin posts and sponsor posts, with the guide id they belong to under "guide". */
    final List<JsonObject> postings = new ArrayList<>();
    /** Comments, with the content type and id of what they comment on. */
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> photos = new ArrayList<>();
    /** Likes, by user legacy id. */
    final Map<String, List<JsonObject>> likes = new HashMap<>();
    /** Synced records, by user legacy id and path, then by their key. */
    final Map<String, Map<String, JsonObject>> synced = new HashMap<>();
    /** Legacy ids of the users registered for each limited session, and of those on its wait list. */
    final Map<Long, List<String>> registered = new HashMap<>();
    final Map<Long, List<String>> waitlisted = new HashMap<>();
    /** The push library's installations, by object id. */
    final Map<String, JsonObject> installations = new HashMap<>();
    final List<String> reports = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();
    private long nextId = 1000;

    State(JsonObject seed) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("guides")) {
            JsonObject guide = element.getAsJsonObject();
            guides.add(guide);
            long guideId = guideId(guide);
            for (JsonElement event : guide.getAsJsonArray("events")) {
                if (event.getAsJsonObject().has("startsInMinutes")) {
                    // A session starting soon, by the clock and zone of the device beside the server.
                    LocalDateTime start = LocalDateTime.now().plusMinutes(event.getAsJsonObject().get("startsInMinutes").getAsInt());
                    event.getAsJsonObject().addProperty("startTime", start.format(LOCAL_TIME));
                    event.getAsJsonObject().addProperty("endTime", start.plusMinutes(30).format(LOCAL_TIME));
                }
            }
            for (JsonElement post : guide.getAsJsonArray("posts")) {
                addPost(guide, post.getAsJsonObject(), "comment");
            }
            for (JsonElement post : guide.getAsJsonArray("admin_posts")) {
                addPost(guide, post.getAsJsonObject(), "admin_post");
            }
            for (JsonElement post : guide.getAsJsonArray("sponsors")) {
                addPost(guide, post.getAsJsonObject(), "sponsor_post");
            }
            for (JsonElement album : guide.getAsJsonArray("albums")) {
                for (JsonElement photo : album.getAsJsonObject().getAsJsonArray("photos")) {
                    JsonObject seedPhoto = photo.getAsJsonObject();
                    JsonObject added = addPhoto(guideId, album.getAsJsonObject().get("id").getAsInt(), seedPhoto.get("author").getAsString(),
                            seedPhoto.get("caption").getAsString(), seedPhoto.get("url").getAsString());
                    for (JsonElement liker : seedPhoto.has("liked_by") ? seedPhoto.getAsJsonArray("liked_by") : new JsonArray()) {
                        JsonObject like = new JsonObject();
                        like.add("object_id", added.get("id"));
                        like.addProperty("content_type", "photo");
                        like.addProperty("liked", true);
                        Feed.like(this, user(liker.getAsString()), added, like);
                    }
                }
            }
            attendance.put(guideId, new HashSet<String>());
        }
    }

    JsonObject event(long eventId) {
        for (JsonObject guide : guides) {
            for (JsonElement event : guide.getAsJsonArray("events")) {
                if (event.getAsJsonObject().get("id").getAsLong() == eventId) {
                    return event.getAsJsonObject();
                }
            }
        }
        return null;
    }

    synchronized long nextId() {
        return ++nextId;
    }

    static long guideId(JsonObject guide) {
        return guide.getAsJsonObject("manifest").get("guide_id").getAsLong();
    }

    JsonObject guide(long guideId) {
        for (JsonObject guide : guides) {
            if (guideId(guide) == guideId) {
                return guide;
            }
        }
        return null;
    }

    JsonObject guide(String productIdentifier) {
        for (JsonObject guide : guides) {
            if (guide.getAsJsonObject("manifest").get("product_identifier").getAsString().equals(productIdentifier)) {
                return guide;
            }
        }
        return null;
    }

    JsonObject user(String legacyId) {
        for (JsonObject user : users) {
            if (user.get("user_id").getAsString().equals(legacyId)) {
                return user;
            }
        }
        return null;
    }

    JsonObject userWithEmail(String email) {
        for (JsonObject user : users) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    JsonObject userWithToken(String token) {
        String legacyId = tokens.get(token);
        return legacyId != null ? user(legacyId) : null;
    }

    /**
     * A new session token for the user.
     */
    String issueToken(JsonObject user) {
        String token = user.get("user_id").getAsString() + "." + nextId();
        tokens.put(token, user.get("user_id").getAsString());
        return token;
    }

    /**
     * The token a user had in the app's older versions: "gbst-" and the legacy id.
     */
    JsonObject userWithLegacyToken(String legacyToken) {
        return legacyToken.startsWith("gbst-") ? user(legacyToken.substring(5)) : null;
    }

    /**
     * The user as others see them: everything but the password.
     */
    JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }

    /**
     * The user as a guide's attendee list has them, under its short keys.
     */
    JsonObject attendee(JsonObject user) {
        JsonObject attendee = new JsonObject();
        attendee.add("uid", user.get("user_id"));
        attendee.add("f", user.get("firstName"));
        attendee.add("l", user.get("lastName"));
        attendee.add("g", user.get("gender"));
        if (user.has("avatar")) {
            attendee.add("av", user.get("avatar"));
        }
        if (user.has("app_profile")) {
            attendee.add("ap", user.get("app_profile"));
        }
        return attendee;
    }

    JsonObject connectionGuide(long guideId) {
        JsonObject guide = new JsonObject();
        guide.addProperty("id", String.valueOf(guideId));
        JsonObject found = guide(guideId);
        guide.addProperty("name", found != null ? found.getAsJsonObject("manifest").get("name").getAsString() : "");
        return guide;
    }

    final JsonObject addPost(JsonObject guide, JsonObject seed, String cardType) {
        JsonObject post = seed.deepCopy();
        post.addProperty("id", nextId());
        post.addProperty("guide", guideId(guide));
        post.addProperty("card_type", cardType);
        post.addProperty("content_type", cardType.equals("comment") ? "comment.comment"
                : cardType.equals("admin_post") ? "messaging.message" : "sponsor.sponsorpost");
        post.addProperty("like_count", 0);
        if (post.has("author") && post.get("author").isJsonPrimitive()) {
            post.add("author", profile(user(post.get("author").getAsString())));
        }
        postings.add(post);
        return post;
    }

    final JsonObject addPhoto(long guideId, int albumId, String authorLegacyId, String caption, String url) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", nextId());
        photo.addProperty("guide", guideId);
        photo.addProperty("album", albumId);
        photo.addProperty("url", url);
        photo.addProperty("caption", caption);
        photo.addProperty("like_count", 0);
        photo.addProperty("created_at", "2027-03-10T12:00:00Z");
        photo.add("user", profile(user(authorLegacyId)));
        photos.add(photo);
        return photo;
    }

    /**
     * The id of the first post of the guide's feed.
     */
    public long firstPostId(String productIdentifier) {
        long guideId = guideId(guide(productIdentifier));
        for (JsonObject posting : postings) {
            if (posting.get("guide").getAsLong() == guideId && posting.get("card_type").getAsString().equals("comment")) {
                return posting.get("id").getAsLong();
            }
        }
        return -1;
    }

    JsonObject posting(long id) {
        for (JsonObject posting : postings) {
            if (posting.get("id").getAsLong() == id) {
                return posting;
            }
        }
        for (JsonObject comment : comments) {
            if (comment.get("id").getAsLong() == id) {
                return comment;
            }
        }
        return null;
    }

    JsonObject photo(long id) {
        for (JsonObject photo : photos) {
            if (photo.get("id").getAsLong() == id) {
                return photo;
            }
        }
        return null;
    }

    JsonArray commentsOn(String contentType, long objectId) {
        JsonArray found = new JsonArray();
        for (JsonObject comment : comments) {
            if (comment.get("on_type").getAsString().equals(contentType) && comment.get("object_id").getAsLong() == objectId) {
                found.add(comment);
            }
        }
        return found;
    }
}
