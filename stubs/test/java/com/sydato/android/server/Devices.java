// Part of the replacement API server (see ReplacementServer): the push channels that each device
// registration listens to. Sending pushes is the push service's work and is not done here.
package com.sydato.android.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Devices {

    static void register(final ReplacementServer server) {
        final Map<String, List<String>> channels = new HashMap<>();

        server.route("POST", "/api/push/devices/", request -> {
            Map<String, String> form = request.form();
            if (form.get("registration_id") == null) {
                return ReplacementServer.Reply.status(400);
            }
            channels.put(form.get("registration_id"), Arrays.asList(form.get("channels").split(",")));
            return ReplacementServer.Reply.json(new com.google.gson.JsonObject());
        });
    }
}
