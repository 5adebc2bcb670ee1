// Part of the replacement API server (see ReplacementServer): photo albums, uploads, deletes and
// reports, and the uploaded images themselves.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class Photos {

    static void register(final ReplacementServer server) {
        final State state = server.state;
        final Map<Long, byte[]> images = new HashMap<>();

        server.route("GET", "/service/v2/guides/([^/]+)/photos/", request -> {
            JsonObject guide = state.guide(request.group(1));
            if (guide == null) {
                return ReplacementServer.Reply.status(404);
            }
            String album = request.query.get("album");
            JsonArray photos = new JsonArray();
            for (JsonObject photo : state.photos) {
                if (photo.get("guide").getAsLong() == State.guideId(guide) && (album == null || album.equals(photo.get("album").getAsString()))) {
                    photos.add(albumPhoto(photo));
                }
            }
            return ReplacementServer.Reply.json(photos);
        });

        server.route("POST", "/service/v2/guides/([^/]+)/photos/upload/", request -> {
            JsonObject user = request.user();
            JsonObject guide = state.guide(request.group(1));
            if (user == null || guide == null) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            Map<String, byte[]> parts = request.parts();
            JsonObject photo = upload(server, state, images, State.guideId(guide), request.part(parts, "album"),
                    user, request.part(parts, "caption"), parts.get("imgFile"));
            return ReplacementServer.Reply.created(albumPhoto(photo));
        });

        server.route("POST", "/api/photos/create-photo-for-feed/", request -> {
            JsonObject user = request.user();
            Map<String, byte[]> parts = request.parts();
            JsonObject guide = state.guide(request.part(parts, "product_identifier"));
            if (user == null || guide == null) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            JsonObject photo = upload(server, state, images, State.guideId(guide), request.part(parts, "album"),
                    user, request.part(parts, "caption"), parts.get("image"));
            JsonObject post = new JsonObject();
            post.add("author", user.get("user_id"));
            post.add("text", photo.get("caption"));
            post.add("created_at", photo.get("created_at"));
            post.add("photo_id", photo.get("id"));
            JsonObject tags = new JsonObject();
            String tagList = request.part(parts, "tags");
            if (tagList != null && !tagList.isEmpty()) {
                for (com.google.gson.JsonElement tag : ReplacementServer.parse(tagList).getAsJsonArray()) {
                    tags.add(tag.getAsJsonObject().get("object_id").getAsString(), tag);
                }
            }
            post.add("tags", tags);
            JsonObject created = state.addPost(guide, post, "comment");
            return ReplacementServer.Reply.created(Feed.posting(state, created, created.get("id").getAsLong()));
        });

        server.route("DELETE", "/api/photos/(\\d+)/", request -> {
            JsonObject user = request.user();
            JsonObject photo = state.photo(request.id(1));
            if (user == null || photo == null) {
                return ReplacementServer.Reply.status(user == null ? 401 : 404);
            }
            if (!photo.getAsJsonObject("user").get("user_id").equals(user.get("user_id"))) {
                return ReplacementServer.Reply.status(403);
            }
            state.photos.remove(photo);
            state.postings.removeIf(posting -> posting.has("photo_id") && posting.get("photo_id").getAsLong() == request.id(1));
            return ReplacementServer.Reply.status(204);
        });

        server.route("POST", "/service/v2/guides/([^/]+)/photos/report/(\\d+)/", request -> {
            if (state.photo(request.id(2)) == null) {
                return ReplacementServer.Reply.status(404);
            }
            state.reports.add("photo:" + request.id(2));
            return ReplacementServer.Reply.json(new JsonObject());
        });

        server.route("GET", "/media/photos/(\\d+)\\.png", request -> {
            byte[] image = images.get(request.id(1));
            return image != null ? new ReplacementServer.Reply(200, image, "image/png")
                    : ReplacementServer.Reply.status(404);
        });
    }

    private static JsonObject upload(ReplacementServer server, State state, Map<Long, byte[]> images, long guideId,
                                     String album, JsonObject user, String caption, byte[] image) {
        JsonObject photo = state.addPhoto(guideId, album != null ? Integer.parseInt(album.trim()) : 0,
                user.get("user_id").getAsString(), caption != null ? caption : "", "");
        photo.addProperty("url", server.url() + "/media/photos/" + photo.get("id").getAsLong() + ".png");
        photo.addProperty("created_at", java.time.Instant.now().toString());
        images.put(photo.get("id").getAsLong(), image != null ? image : new byte[0]);
        return photo;
    }

    /**
     * A photo as an album lists it: its caption as plain text.
     */
    static JsonObject albumPhoto(JsonObject photo) {
        JsonObject albumPhoto = new JsonObject();
        albumPhoto.add("id", photo.get("id"));
        albumPhoto.add("url", photo.get("url"));
        albumPhoto.add("large", photo.get("url"));
        albumPhoto.add("medium", photo.get("url"));
        albumPhoto.add("small", photo.get("url"));
        albumPhoto.add("thumbnail", photo.get("url"));
        albumPhoto.add("caption", photo.get("caption"));
        albumPhoto.add("like_count", photo.get("like_count"));
        albumPhoto.add("user", photo.get("user"));
        albumPhoto.add("username", photo.getAsJsonObject("user").get("firstName"));
        albumPhoto.addProperty("uploaded", java.time.Instant.parse(photo.get("created_at").getAsString()).getEpochSecond());
        return albumPhoto;
    }

    /**
     * A photo as the feed shows it: its sizes under "image", its caption by language.
     */
    static JsonObject feedPhoto(JsonObject photo) {
        JsonObject feedPhoto = new JsonObject();
        feedPhoto.add("id", photo.get("id"));
        feedPhoto.add("album", photo.get("album"));
        feedPhoto.add("url", photo.get("url"));
        JsonObject image = new JsonObject();
        image.add("large", photo.get("url"));
        feedPhoto.add("image", image);
        JsonObject caption = new JsonObject();
        caption.add("en", photo.get("caption"));
        feedPhoto.add("caption", caption);
        feedPhoto.add("created_at", photo.get("created_at"));
        feedPhoto.add("last_updated", photo.get("created_at"));
        feedPhoto.add("like_count", photo.get("like_count"));
        feedPhoto.add("user", photo.get("user"));
        feedPhoto.add("username", photo.getAsJsonObject("user").get("firstName"));
        return feedPhoto;
    }
}
