// Part of the replacement API server (see ReplacementServer): the organizers' tools. A guide's
// sessions and locations as its editors see them, changed in the same guide state that its bundle
// is made from; publishing, which the bundle's time follows; and the notifications, which are the
// guide's admin posts.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class Admin {

    static final int PAGE_SIZE = 10;

    static void register(final ReplacementServer server) {
        final State state = server.state;
        final Set<Long> pending = new HashSet<>();

        server.route("GET", "/api/guides/(\\d+)/publish-status/", request -> {
            JsonObject guide = state.guide(request.id(1));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            JsonObject status = new JsonObject();
            status.addProperty("status", pending.contains(request.id(1)) ? 1 : 0);
            return ReplacementServer.Reply.json(status);
        });

        server.route("POST", "/api/guides/(\\d+)/publish/", request -> {
            JsonObject guide = state.guide(request.id(1));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            pending.remove(request.id(1));
            guide.getAsJsonObject("manifest").getAsJsonObject("files").addProperty("guide.db", Instant.now().getEpochSecond());
            return ReplacementServer.Reply.json(new JsonObject());
        });

        server.route("GET", "/api/sessions/", request -> {
            JsonObject guide = state.guide(Long.parseLong(request.query.get("guide")));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            ZoneId zone = zone(guide);
            LocalDate min = LocalDate.parse(request.query.get("min_start_time"));
            LocalDate max = LocalDate.parse(request.query.get("max_start_time"));
            List<JsonElement> sessions = new java.util.ArrayList<>();
            for (JsonElement event : guide.getAsJsonArray("events")) {
                LocalDate day = LocalDateTime.parse(event.getAsJsonObject().get("startTime").getAsString()).toLocalDate();
                if (!day.isBefore(min) && !day.isAfter(max)) {
                    sessions.add(session(guide, event.getAsJsonObject(), zone));
                }
            }
            sessions.sort((a, b) -> a.getAsJsonObject().get("start_time").getAsString()
                    .compareTo(b.getAsJsonObject().get("start_time").getAsString()));
            return ReplacementServer.Reply.json(page(server, request, sessions));
        });

        server.route("POST", "/api/sessions/", request -> {
            JsonObject guide = state.guide(Long.parseLong(request.query.get("guide")));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            JsonObject event = new JsonObject();
            event.addProperty("id", state.nextId());
            event.addProperty("guideId", State.guideId(guide));
            event.addProperty("name", "");
            event.addProperty("tracks", "");
            event.addProperty("locations", "");
            event.addProperty("allowAdd", true);
            event.addProperty("rank", guide.getAsJsonArray("events").size() + 1);
            apply(guide, event, request.json(), zone(guide));
            guide.getAsJsonArray("events").add(event);
            pending.add(State.guideId(guide));
            return ReplacementServer.Reply.created(session(guide, event, zone(guide)));
        });

        server.route("PATCH", "/api/sessions/(\\d+)/", request -> {
            JsonObject guide = guideOfEvent(state, request.id(1));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            JsonObject event = event(guide, request.id(1));
            apply(guide, event, request.json(), zone(guide));
            pending.add(State.guideId(guide));
            return ReplacementServer.Reply.json(session(guide, event, zone(guide)));
        });

        server.route("DELETE", "/api/sessions/(\\d+)/", request -> {
            JsonObject guide = guideOfEvent(state, request.id(1));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            guide.getAsJsonArray("events").remove(event(guide, request.id(1)));
            setLocations(guide, request.id(1), new JsonArray());
            pending.add(State.guideId(guide));
            return ReplacementServer.Reply.status(204);
        });

        server.route("GET", "/api/locations/", request -> {
            JsonObject guide = state.guide(Long.parseLong(request.query.get("guide")));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            List<JsonElement> locations = new java.util.ArrayList<>();
            for (JsonElement location : guide.getAsJsonArray("locations")) {
                JsonObject found = new JsonObject();
                found.add("id", location.getAsJsonObject().get("id"));
                found.add("name", translatable(location.getAsJsonObject().get("name").getAsString()));
                locations.add(found);
            }
            return ReplacementServer.Reply.json(page(server, request, locations));
        });

        server.route("GET", "/api/messages/", request -> {
            JsonObject guide = state.guide(Long.parseLong(request.query.get("guide")));
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            List<JsonElement> notifications = state.postings.stream()
                    .filter(posting -> posting.get("card_type").getAsString().equals("admin_post")
                            && posting.get("guide").getAsLong() == State.guideId(guide))
                    .map(Admin::notification)
                    .collect(Collectors.toList());
            return ReplacementServer.Reply.json(page(server, request, notifications));
        });

        server.route("POST", "/api/messages/", request -> {
            JsonObject body = request.json();
            JsonObject guide = state.guide(body.get("guide").getAsLong());
            if (request.user() == null || guide == null) {
                return ReplacementServer.Reply.status(request.user() == null ? 401 : 404);
            }
            JsonObject post = new JsonObject();
            for (String field : new String[] {"title", "message", "scheduled_send_time", "inbox"}) {
                post.add(field, body.get(field));
            }
            post.addProperty("created_at", Instant.now().toString());
            return ReplacementServer.Reply.created(notification(state.addPost(guide, post, "admin_post")));
        });

        server.route("GET", "/api/guides/(\\d+)/inboxes/(\\d+)/messages/", request -> {
            JsonArray messages = new JsonArray();
            state.postings.stream()
                    .filter(posting -> posting.get("card_type").getAsString().equals("admin_post")
                            && posting.get("guide").getAsLong() == request.id(1)
                            && (posting.has("inbox") ? posting.get("inbox").getAsLong() : 1) == request.id(2)
                            && notification(posting).get("sent").getAsBoolean())
                    .sorted((a, b) -> b.get("scheduled_send_time").getAsString().compareTo(a.get("scheduled_send_time").getAsString()))
                    .forEach(messages::add);
            return ReplacementServer.Reply.json(messages);
        });

        server.route("DELETE", "/api/messages/(\\d+)/", request -> {
            if (request.user() == null) {
                return ReplacementServer.Reply.status(401);
            }
            boolean removed = state.postings.removeIf(posting -> posting.get("card_type").getAsString().equals("admin_post")
                    && posting.get("id").getAsLong() == request.id(1));
            return ReplacementServer.Reply.status(removed ? 204 : 404);
        });
    }

    /**
     * A notification is sent once its time has come.
     */
    private static JsonObject notification(JsonObject post) {
        JsonObject notification = new JsonObject();
        for (String field : new String[] {"id", "guide", "inbox", "title", "message", "scheduled_send_time"}) {
            notification.add(field, post.get(field));
        }
        notification.addProperty("sent", !Instant.parse(post.get("scheduled_send_time").getAsString()).isAfter(Instant.now()));
        return notification;
    }

    /**
     * One page of the items, as the "page" parameter asks; "next" and "previous" are links back
     * to this server.
     */
    private static JsonObject page(ReplacementServer server, ReplacementServer.Request request, List<JsonElement> items) {
        int page = request.query.containsKey("page") ? Integer.parseInt(request.query.get("page")) : 1;
        JsonArray results = new JsonArray();
        items.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(results::add);
        String path = request.exchange.getRequestURI().getRawPath() + "?" + request.query.entrySet().stream()
                .filter(entry -> !entry.getKey().equals("page"))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));
        JsonObject response = new JsonObject();
        response.addProperty("count", items.size());
        response.addProperty("next", page * PAGE_SIZE < items.size() ? server.url() + path + "&page=" + (page + 1) : null);
        response.addProperty("previous", page > 1 ? server.url() + path + "&page=" + (page - 1) : null);
        response.add("results", results);
        return response;
    }

    private static ZoneId zone(JsonObject guide) {
        return ZoneId.of(guide.getAsJsonObject("manifest").getAsJsonObject("summary").get("timezone").getAsString());
    }

    private static JsonObject translatable(String text) {
        JsonObject field = new JsonObject();
        field.addProperty("en", text);
        return field;
    }

    private static String utc(String localTime, ZoneId zone) {
        return LocalDateTime.parse(localTime).atZone(zone).withZoneSameInstant(ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    private static String local(String utcTime, ZoneId zone) {
        return Instant.parse(utcTime).atZone(zone).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static JsonObject session(JsonObject guide, JsonObject event, ZoneId zone) {
        JsonObject session = new JsonObject();
        session.add("id", event.get("id"));
        session.add("name", translatable(event.get("name").getAsString()));
        session.addProperty("all_day", event.has("allDay") && event.get("allDay").getAsBoolean());
        session.addProperty("start_time", utc(event.get("startTime").getAsString(), zone));
        String end = event.has("endTime") && !event.get("endTime").getAsString().isEmpty()
                ? event.get("endTime").getAsString() : event.get("startTime").getAsString();
        session.addProperty("end_time", utc(end, zone));
        session.add("description_html", translatable(event.has("description") ? event.get("description").getAsString() : ""));
        JsonArray locations = new JsonArray();
        for (JsonElement link : guide.getAsJsonArray("event_locations")) {
            if (link.getAsJsonObject().get("eventId").getAsLong() == event.get("id").getAsLong()) {
                locations.add(link.getAsJsonObject().get("locationId"));
            }
        }
        session.add("locations", locations);
        return session;
    }

    /**
     * Writes the fields that the change holds into the event, and leaves the others.
     */
    private static void apply(JsonObject guide, JsonObject event, JsonObject change, ZoneId zone) {
        if (change.has("name")) {
            event.addProperty("name", text(change.getAsJsonObject("name")));
        }
        if (change.has("all_day")) {
            event.addProperty("allDay", change.get("all_day").getAsBoolean());
        }
        if (change.has("start_time")) {
            event.addProperty("startTime", local(change.get("start_time").getAsString(), zone));
        }
        if (change.has("end_time")) {
            event.addProperty("endTime", local(change.get("end_time").getAsString(), zone));
        }
        if (change.has("description_html")) {
            event.addProperty("description", text(change.getAsJsonObject("description_html")));
        }
        if (change.has("locations")) {
            setLocations(guide, event.get("id").getAsLong(), change.getAsJsonArray("locations"));
            event.addProperty("locations", String.join("|", java.util.stream.StreamSupport
                    .stream(change.getAsJsonArray("locations").spliterator(), false)
                    .map(JsonElement::getAsString).collect(Collectors.toList())));
        }
    }

    private static String text(JsonObject translatable) {
        return translatable.has("en") ? translatable.get("en").getAsString() : "";
    }

    private static void setLocations(JsonObject guide, long eventId, JsonArray locationIds) {
        JsonArray links = guide.getAsJsonArray("event_locations");
        for (Iterator<JsonElement> it = links.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("eventId").getAsLong() == eventId) {
                it.remove();
            }
        }
        for (JsonElement locationId : locationIds) {
            JsonObject link = new JsonObject();
            link.addProperty("id", eventId * 100 + locationId.getAsLong());
            link.addProperty("eventId", eventId);
            link.add("locationId", locationId);
            links.add(link);
        }
    }

    private static JsonObject event(JsonObject guide, long eventId) {
        for (JsonElement event : guide.getAsJsonArray("events")) {
            if (event.getAsJsonObject().get("id").getAsLong() == eventId) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject guideOfEvent(State state, long eventId) {
        for (JsonObject guide : state.guides) {
            if (event(guide, eventId) != null) {
                return guide;
            }
        }
        return null;
    }
}
