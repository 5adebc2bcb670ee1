// Part of the replacement API server (see ReplacementServer): the guides it publishes, their
// search, each guide's bundle for the app to download, and whether an app version is still served.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Guides {

    /** The parts of a guide that its bundle carries. */
    private static final String[] BUNDLE = {"manifest", "guide", "events", "tracks", "locations", "event_locations", "pois", "menu_items"};

    /** The oldest app version that the server still serves. */
    static final int MINIMUM_APP_VERSION = 1;

    static void register(final ReplacementServer server) {
        final State state = server.state;

        server.route("GET", "/api/guides/", request -> {
            String search = request.query.get("q");
            JsonArray found = new JsonArray();
            for (JsonObject guide : state.guides) {
                JsonObject manifest = guide.getAsJsonObject("manifest");
                if (search == null || manifest.get("name").getAsString().toLowerCase().contains(search.toLowerCase())) {
                    found.add(manifest);
                }
            }
            return ReplacementServer.Reply.json(found);
        });

        server.route("GET", "/api/app/compatibility/", request -> {
            JsonObject answer = new JsonObject();
            boolean compatible = Integer.parseInt(request.query.get("version")) >= MINIMUM_APP_VERSION;
            answer.addProperty("compatible", compatible);
            if (!compatible) {
                answer.addProperty("message", "This version of the app is no longer supported.");
            }
            return ReplacementServer.Reply.json(answer);
        });

        server.route("GET", "/api/guides/([^/]+)/bundle/", request -> {
            JsonObject guide = state.guide(request.group(1));
            if (guide == null) {
                return ReplacementServer.Reply.status(404);
            }
            JsonObject bundle = new JsonObject();
            for (String part : BUNDLE) {
                bundle.add(part, guide.get(part));
            }
            return ReplacementServer.Reply.json(bundle);
        });
    }
}
