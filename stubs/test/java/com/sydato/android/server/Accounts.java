// Part of the replacement API server (see ReplacementServer): sign-in, profile and credentials.
package com.sydato.android.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class Accounts {

    static void register(final ReplacementServer server) {
        final State state = server.state;

        server.route("POST", "/ua/v1/login/", request -> {
            Map<String, byte[]> parts = request.parts();
            JsonObject credentials = ReplacementServer.parse(request.part(parts, "credentials")).getAsJsonObject();
            JsonObject user = state.userWithEmail(credentials.get("email").getAsString());
            if (user == null || !user.get("password").getAsString().equals(credentials.get("password").getAsString())) {
                return ReplacementServer.Reply.status(401);
            }
            return ReplacementServer.Reply.json(session(state, user));
        });

        server.route("POST", "/ua/v1/startresetpassword/", request -> {
            String email = request.part(request.parts(), "email");
            if (state.userWithEmail(email) != null) {
                state.passwordResets.add(email);
            }
            return ReplacementServer.Reply.json(new JsonObject());
        });

        server.route("GET", "/ua/v1/profile/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonObject body = new JsonObject();
            body.add("user", state.profile(user));
            return ReplacementServer.Reply.json(body);
        });

        // The profile as the settings screen saves it: multipart fields, and a photo when one is
        // chosen, which is served from then on.
        final Map<String, byte[]> avatars = new HashMap<>();
        server.route("POST", "/ua/v1/profile/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            Map<String, byte[]> parts = request.parts();
            user.addProperty("firstName", request.part(parts, "first_name"));
            user.addProperty("lastName", request.part(parts, "last_name"));
            user.addProperty("phone_number", request.part(parts, "phone_number"));
            JsonObject appProfile = user.has("app_profile") ? user.getAsJsonObject("app_profile") : new JsonObject();
            for (String field : new String[] {"company", "position", "website"}) {
                appProfile.addProperty(field, request.part(parts, field));
            }
            user.add("app_profile", appProfile);
            if (parts.containsKey("avatar")) {
                String legacyId = user.get("user_id").getAsString();
                avatars.put(legacyId, parts.get("avatar"));
                user.addProperty("avatar", server.url() + "/media/avatars/" + legacyId + ".png");
            }
            JsonObject body = new JsonObject();
            body.add("user", state.profile(user));
            return ReplacementServer.Reply.json(body);
        });

        server.route("GET", "/media/avatars/(\\d+)\\.png", request -> {
            byte[] avatar = avatars.get(request.group(1));
            return avatar != null ? new ReplacementServer.Reply(200, avatar, "image/png") : ReplacementServer.Reply.status(404);
        });

        server.route("POST", "/ua/v1/profile/account/gb/json/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonObject change = request.json();
            if (change.has("email") && !change.get("email").isJsonNull()) {
                JsonObject other = state.userWithEmail(change.get("email").getAsString());
                if (other != null && other != user) {
                    return ReplacementServer.Reply.status(409);
                }
                user.add("email", change.get("email"));
            }
            if (change.has("password") && !change.get("password").isJsonNull()) {
                user.add("password", change.get("password"));
            }
            return ReplacementServer.Reply.json(new JsonObject());
        });

        server.route("POST", "/api/auth/get-jwt-for-auth-user/", request -> {
            String authorization = request.header("Authorization");
            JsonObject user = authorization != null && authorization.startsWith("GBST ")
                    ? state.userWithLegacyToken(authorization.substring(5)) : null;
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            JsonObject body = new JsonObject();
            body.addProperty("jwt", state.issueToken(user));
            return ReplacementServer.Reply.json(body);
        });
    }

    /**
     * A new session: its token and the user.
     */
    static JsonObject session(State state, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("jwt", state.issueToken(user));
        session.add("user", state.profile(user));
        return session;
    }
}
