// Part of the replacement API server (see ReplacementServer): ratings of a guide's items, one per
// rater and item, answered with the item's average.
package com.sydato.android.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Ratings {

    static void register(final ReplacementServer server) {
        final Map<String, Map<String, Integer>> ratings = new HashMap<>();

        server.route("POST", "/api/ratings/", request -> {
            Map<String, String> form = request.form();
            int rating = Integer.parseInt(form.get("rating"));
            if (rating < 1 || rating > 5 || server.state.guide(form.get("product_identifier")) == null) {
                return ReplacementServer.Reply.status(400);
            }
            String item = form.get("product_identifier") + ":" + form.get("content_type") + ":" + form.get("object_id");
            JsonObject user = request.user();
            // A signed-out rater can't be told apart, so each such rating counts on its own.
            String rater = user != null ? user.get("user_id").getAsString() : UUID.randomUUID().toString();
            Map<String, Integer> itemRatings = ratings.computeIfAbsent(item, key -> new HashMap<>());
            itemRatings.put(rater, rating);
            JsonObject reply = new JsonObject();
            reply.addProperty("average_rating",
                    itemRatings.values().stream().mapToInt(Integer::intValue).average().orElse(0));
            return ReplacementServer.Reply.json(reply);
        });
    }
}
