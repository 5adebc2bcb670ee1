// Part of the replacement API server (see ReplacementServer): attendees, check-in, invitations and
// connections.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

class Networking {

    static void register(final ReplacementServer server) {
        final State state = server.state;

        server.route("GET", "/ua/v1/guide/(\\d+)/attendees/", request -> {
            JsonObject guide = state.guide(request.id(1));
            if (guide == null) {
                return ReplacementServer.Reply.status(404);
            }
            // The seed's attendees, and everyone who has checked in since.
            Set<String> legacyIds = new LinkedHashSet<>();
            for (JsonElement legacyId : guide.getAsJsonArray("attendees")) {
                legacyIds.add(legacyId.getAsString());
            }
            legacyIds.addAll(state.attendance.get(request.id(1)));
            JsonArray attendees = new JsonArray();
            for (String legacyId : legacyIds) {
                attendees.add(state.attendee(state.user(legacyId)));
            }
            JsonObject body = new JsonObject();
            body.add("attendees", attendees);
            return ReplacementServer.Reply.json(body);
        });

        server.route("GET", "/api/guides/(\\d+)/attendance/", request -> attendance(state, request, false));
        server.route("POST", "/api/guides/(\\d+)/attendance/", request -> attendance(state, request, true));

        server.route("GET", "/api/connection-invitations/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonArray mine = new JsonArray();
            for (JsonObject invitation : state.invitations) {
                if ((involves(invitation, "inviter", user) || involves(invitation, "invitee", user)) && inGuide(invitation, request)) {
                    mine.add(invitation);
                }
            }
            return ReplacementServer.Reply.json(mine);
        });

        server.route("POST", "/api/connection-invitations/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonObject payload = request.json();
            JsonObject invitee = state.user(payload.get("invitee").getAsString());
            if (invitee == null) {
                return ReplacementServer.Reply.status(404);
            }
            JsonObject invitation = new JsonObject();
            invitation.addProperty("id", state.nextId());
            invitation.add("inviter", state.profile(user));
            invitation.add("invitee", state.profile(invitee));
            invitation.add("guide", state.connectionGuide(payload.get("guide").getAsLong()));
            state.invitations.add(invitation);
            return ReplacementServer.Reply.created(invitation);
        });

        server.route("POST", "/api/connection-invitations/(\\d+)/accept/", request -> {
            JsonObject user = request.user();
            JsonObject invitation = find(state.invitations, request.id(1));
            if (user == null || invitation == null || !involves(invitation, "invitee", user)) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            state.invitations.remove(invitation);
            JsonObject connection = new JsonObject();
            connection.addProperty("id", state.nextId());
            connection.add("user1", invitation.get("inviter"));
            connection.add("user2", invitation.get("invitee"));
            connection.add("guide", invitation.get("guide"));
            state.connections.add(connection);
            return ReplacementServer.Reply.json(connection);
        });

        server.route("DELETE", "/api/connection-invitations/(\\d+)/", request ->
                remove(state.invitations, request, "inviter", "invitee"));

        server.route("GET", "/api/user-connections/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonArray mine = new JsonArray();
            for (JsonObject connection : state.connections) {
                if ((involves(connection, "user1", user) || involves(connection, "user2", user)) && inGuide(connection, request)) {
                    mine.add(connection);
                }
            }
            return ReplacementServer.Reply.json(mine);
        });

        server.route("DELETE", "/api/user-connections/(\\d+)/", request ->
                remove(state.connections, request, "user1", "user2"));
    }

    private static ReplacementServer.Reply attendance(State state, ReplacementServer.Request request, boolean checkIn) {
        JsonObject user = request.user();
        Set<String> attending = state.attendance.get(request.id(1));
        if (user == null || attending == null) {
            return ReplacementServer.Reply.status(user == null ? 401 : 404);
        }
        if (checkIn) {
            attending.add(user.get("user_id").getAsString());
        }
        JsonObject body = new JsonObject();
        body.addProperty("attending", attending.contains(user.get("user_id").getAsString()));
        return ReplacementServer.Reply.json(body);
    }

    private static boolean involves(JsonObject record, String role, JsonObject user) {
        return record.getAsJsonObject(role).get("user_id").getAsString().equals(user.get("user_id").getAsString());
    }

    private static boolean inGuide(JsonObject record, ReplacementServer.Request request) {
        String guide = request.query.get("guide");
        return guide == null || guide.equals(record.getAsJsonObject("guide").get("id").getAsString());
    }

    private static JsonObject find(Iterable<JsonObject> records, long id) {
        for (JsonObject record : records) {
            if (record.get("id").getAsLong() == id) {
                return record;
            }
        }
        return null;
    }

    /**
     * Deletes a record that one of the two users it joins asked to delete.
     */
    private static ReplacementServer.Reply remove(Iterable<JsonObject> records, ReplacementServer.Request request, String role1, String role2) {
        JsonObject user = request.user();
        if (user == null) {
            return ReplacementServer.Reply.status(401);
        }
        for (Iterator<JsonObject> it = records.iterator(); it.hasNext(); ) {
            JsonObject record = it.next();
            if (record.get("id").getAsLong() == request.id(1) && (involves(record, role1, user) || involves(record, role2, user))) {
                it.remove();
                return ReplacementServer.Reply.status(204);
            }
        }
        return ReplacementServer.Reply.status(404);
    }
}
