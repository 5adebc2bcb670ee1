// Part of the replacement API server (see ReplacementServer): each user's synced My Schedule items
// and to-do lists, versioned per user, and their likes.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Sync {

    /** The path of the My Schedule records, which ends the key of each user's records. */
    static final String MY_SCHEDULE = "/api/my-schedule-items/";

    /** Per user and kind: the records by key (kept in the state), and the user's latest version. */
    private final Map<String, Map<String, JsonObject>> records;
    private final Map<String, Long> versions = new HashMap<>();

    private Sync(Map<String, Map<String, JsonObject>> records) {
        this.records = records;
    }

    static void register(final ReplacementServer server) {
        final Sync sync = new Sync(server.state.synced);
        sync.routes(server, MY_SCHEDULE, "event_id");
        // The seed's My Schedules, as if their users had synced them.
        for (JsonObject guide : server.state.guides) {
            for (Map.Entry<String, JsonElement> mine : guide.getAsJsonObject("my_schedule").entrySet()) {
                for (JsonElement eventId : mine.getValue().getAsJsonArray()) {
                    JsonObject record = new JsonObject();
                    record.add("event_id", eventId);
                    record.addProperty("guide_id", State.guideId(guide));
                    record.add("product_identifier", guide.getAsJsonObject("manifest").get("product_identifier"));
                    record.addProperty("prior", 0L);
                    record.addProperty("hidden", false);
                    record.addProperty("updated", System.currentTimeMillis());
                    sync.store(mine.getKey() + MY_SCHEDULE, "event_id", record);
                }
            }
        }
        sync.routes(server, "/api/todo-lists/", "uuid");

        server.route("GET", "/api/likes/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            List<JsonObject> likes = server.state.likes.get(user.get("user_id").getAsString());
            JsonArray body = new JsonArray();
            if (likes != null) {
                for (JsonObject like : likes) {
                    body.add(like);
                }
            }
            return ReplacementServer.Reply.json(body);
        });
    }

    private void routes(ReplacementServer server, final String path, final String key) {
        server.route("GET", path, request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            String owner = user.get("user_id").getAsString() + path;
            long since = request.query.containsKey("since") ? Long.parseLong(request.query.get("since")) : 0L;
            JsonArray items = new JsonArray();
            Map<String, JsonObject> mine = records.get(owner);
            if (mine != null) {
                for (JsonObject record : mine.values()) {
                    if (record.get("version").getAsLong() > since) {
                        items.add(record);
                    }
                }
            }
            return ReplacementServer.Reply.json(changes(owner, items));
        });

        server.route("POST", path, request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            String owner = user.get("user_id").getAsString() + path;
            for (JsonElement element : ReplacementServer.parse(new String(request.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray()) {
                store(owner, key, element.getAsJsonObject());
            }
            return ReplacementServer.Reply.json(changes(owner, new JsonArray()));
        });
    }

    /**
     * Keeps the record under its key among the owner's, with the owner's next version.
     */
    private synchronized void store(String owner, String key, JsonObject record) {
        Map<String, JsonObject> mine = records.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            records.put(owner, mine);
        }
        long version = (versions.containsKey(owner) ? versions.get(owner) : 0L) + 1;
        versions.put(owner, version);
        record.addProperty("version", version);
        mine.put(record.get(key).getAsString(), record);
    }

    private JsonObject changes(String owner, JsonArray items) {
        JsonObject changes = new JsonObject();
        changes.addProperty("version", versions.containsKey(owner) ? versions.get(owner) : 0L);
        changes.add("items", items);
        return changes;
    }
}
