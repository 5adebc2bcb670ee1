// Part of the replacement API server (see ReplacementServer): registration for limited sessions,
// with their capacity and wait list, and which sessions a user's connections have in their My
// Schedule.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Sessions {

    static void register(final ReplacementServer server) {
        final State state = server.state;

        server.route("GET", "/api/events/(\\d+)/status/", request -> {
            JsonObject event = state.event(request.id(1));
            if (event == null) {
                return ReplacementServer.Reply.status(404);
            }
            JsonObject body = new JsonObject();
            body.add("max_capacity", event.get("maxCapacity"));
            body.addProperty("registered_users", registeredCount(state, event));
            body.add("waitlist", event.get("waitlist"));
            return ReplacementServer.Reply.json(body);
        });

        server.route("POST", "/api/events/(\\d+)/registration/", request -> {
            JsonObject user = request.user();
            JsonObject event = state.event(request.id(1));
            if (user == null || event == null) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            String userId = user.get("user_id").getAsString();
            List<String> registered = list(state.registered, event);
            List<String> waitlisted = list(state.waitlisted, event);
            JsonObject body = new JsonObject();
            if (registered.contains(userId) || !event.has("maxCapacity")
                    || registeredCount(state, event) < event.get("maxCapacity").getAsInt()) {
                if (!registered.contains(userId)) {
                    registered.add(userId);
                }
                body.addProperty("status", "registered");
            } else if (event.has("waitlist") && event.get("waitlist").getAsBoolean()) {
                if (!waitlisted.contains(userId)) {
                    waitlisted.add(userId);
                }
                body.addProperty("status", "waitlisted");
            } else {
                return ReplacementServer.Reply.status(409);
            }
            return ReplacementServer.Reply.json(body);
        });

        // Giving up a place hands it to the first user on the wait list.
        server.route("DELETE", "/api/events/(\\d+)/registration/", request -> {
            JsonObject user = request.user();
            JsonObject event = state.event(request.id(1));
            if (user == null || event == null) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            String userId = user.get("user_id").getAsString();
            List<String> waitlisted = list(state.waitlisted, event);
            if (list(state.registered, event).remove(userId) && !waitlisted.isEmpty()) {
                list(state.registered, event).add(waitlisted.remove(0));
            }
            waitlisted.remove(userId);
            return ReplacementServer.Reply.status(204);
        });

        server.route("GET", "/api/guides/(\\d+)/event-connections/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            String userId = user.get("user_id").getAsString();
            long guideId = request.id(1);
            JsonArray found = new JsonArray();
            for (JsonObject connection : state.connections) {
                String user1 = connection.getAsJsonObject("user1").get("user_id").getAsString();
                String user2 = connection.getAsJsonObject("user2").get("user_id").getAsString();
                String other = userId.equals(user1) ? user2 : userId.equals(user2) ? user1 : null;
                Map<String, JsonObject> items = other == null ? null : state.synced.get(other + "/api/my-schedule-items/");
                if (items == null) {
                    continue;
                }
                for (JsonObject item : items.values()) {
                    if (item.get("guide_id").getAsLong() == guideId && !(item.has("hidden") && item.get("hidden").getAsBoolean())) {
                        JsonObject record = new JsonObject();
                        record.add("event_id", item.get("event_id"));
                        record.addProperty("user_id", other);
                        found.add(record);
                    }
                }
            }
            return ReplacementServer.Reply.json(found);
        });
    }

    private static List<String> list(Map<Long, List<String>> lists, JsonObject event) {
        long eventId = event.get("id").getAsLong();
        if (!lists.containsKey(eventId)) {
            lists.put(eventId, new ArrayList<String>());
        }
        return lists.get(eventId);
    }

    /**
     * The places taken: those the seed gives the session, and the users registered since.
     */
    static int registeredCount(State state, JsonObject event) {
        int seeded = event.has("registeredAttendees") ? event.get("registeredAttendees").getAsInt() : 0;
        return seeded + list(state.registered, event).size();
    }
}
