// Part of the replacement API server (see ReplacementServer): the push library's installations,
// which hold the channels that each install listens to. Only what the library sends to save an
// installation is served; sending pushes is the push service's work and is not done here.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class ParseInstallations {

    private static final String PATH = "/parse/classes/_Installation";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static void register(final ReplacementServer server) {
        final Map<String, JsonObject> installations = server.state.installations;

        server.route("POST", PATH, request -> {
            String objectId = "i" + server.state.nextId();
            JsonObject installation = request.json();
            installation.addProperty("objectId", objectId);
            installations.put(objectId, installation);
            JsonObject created = new JsonObject();
            created.addProperty("objectId", objectId);
            created.addProperty("createdAt", now());
            return ReplacementServer.Reply.created(created);
        });

        // An update names the installation that an earlier save made; one that this server has not
        // seen is kept as new, under the install id that each request carries.
        server.route("PUT", PATH + "/([^/]+)", request -> {
            JsonObject installation = installations.get(request.group(1));
            if (installation == null) {
                installation = new JsonObject();
                installation.addProperty("objectId", request.group(1));
                installation.addProperty("installationId", request.header("X-Parse-Installation-Id"));
                installations.put(request.group(1), installation);
            }
            for (Map.Entry<String, com.google.gson.JsonElement> field : request.json().entrySet()) {
                installation.add(field.getKey(), field.getValue());
            }
            JsonObject updated = new JsonObject();
            updated.addProperty("updatedAt", now());
            return ReplacementServer.Reply.json(updated);
        });

        // Lists every installation to any caller in this stub, unlike Parse Server, which refuses
        // a find on the installation class unless the request uses the master key.
        server.route("GET", PATH, request -> {
            JsonArray results = new JsonArray();
            for (JsonObject installation : installations.values()) {
                results.add(installation);
            }
            JsonObject body = new JsonObject();
            body.add("results", results);
            return ReplacementServer.Reply.json(body);
        });
    }

    private static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(TIME);
    }
}
