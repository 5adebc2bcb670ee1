// Part of the replacement API server (see ReplacementServer): the guides it publishes, their
// search, and each guide's bundle for the app to download.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Guides {

    /** The parts of a guide that its bundle carries. */
    private static final String[] BUNDLE = {"manifest", "guide", "events", "tracks", "locations", "event_locations", "pois", "menu_items"};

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
