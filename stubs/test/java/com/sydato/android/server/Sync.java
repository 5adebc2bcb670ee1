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

    /** Per user and kind: the records by key (kept in the state), and the user's latest version. */
    private final Map<String, Map<String, JsonObject>> records;
    private final Map<String, Long> versions = new HashMap<>();

    private Sync(Map<String, Map<String, JsonObject>> records) {
        this.records = records;
    }

    static void register(final ReplacementServer server) {
        final Sync sync = new Sync(server.state.synced);
        sync.routes(server, "/api/my-schedule-items/", "event_id");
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
            Map<String, JsonObject> mine = records.get(owner);
            if (mine == null) {
                mine = new LinkedHashMap<>();
                records.put(owner, mine);
            }
            for (JsonElement element : ReplacementServer.parse(new String(request.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject record = element.getAsJsonObject();
                long version = (versions.containsKey(owner) ? versions.get(owner) : 0L) + 1;
                versions.put(owner, version);
                record.addProperty("version", version);
                mine.put(record.get(key).getAsString(), record);
            }
            return ReplacementServer.Reply.json(changes(owner, new JsonArray()));
        });
    }

    private JsonObject changes(String owner, JsonArray items) {
        JsonObject changes = new JsonObject();
        changes.addProperty("version", versions.containsKey(owner) ? versions.get(owner) : 0L);
        changes.add("items", items);
        return changes;
    }
}
