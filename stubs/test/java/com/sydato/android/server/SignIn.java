// Part of the replacement API server (see ReplacementServer): signing up and out, the single-sign-on
// page, and linking third-party accounts. The third-party sign-in is a plain stand-in: an OAuth 1.0a
// exchange whose authorisation page asks only for the account's screen name, and that accepts any
// signature.
package com.sydato.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SignIn {

    /** Request tokens, to their callback and, once authorised, screen name and verifier. */
    private final Map<String, Map<String, String>> requestTokens = new HashMap<>();
    /** Access tokens, to the screen name they were given for. */
    private final Map<String, String> accessTokens = new HashMap<>();

    static void register(final ReplacementServer server) {
        final State state = server.state;
        final SignIn signIn = new SignIn();

        server.route("POST", "/ua/v1/signup/", request -> {
            JsonObject fields = request.json();
            if (state.userWithEmail(fields.get("email").getAsString()) != null) {
                return ReplacementServer.Reply.status(409);
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", "u" + state.nextId());
            user.addProperty("user_id", String.valueOf(state.nextId()));
            user.add("email", fields.get("email"));
            user.add("password", fields.get("password"));
            user.add("firstName", fields.get("first_name"));
            user.add("lastName", fields.get("last_name"));
            user.addProperty("gender", "");
            state.users.add(user);
            JsonObject body = new JsonObject();
            body.add("data", Accounts.session(state, user));
            return ReplacementServer.Reply.created(body);
        });

        // The identity token that the messaging service takes: an unsigned JWT naming the user and
        // the challenge's nonce.
        server.route("POST", "/api/messaging/identity-token/", request -> {
            JsonObject user = request.user();
            JsonObject body = request.json();
            if (user == null || !user.get("user_id").getAsString().equals(body.get("user_id").getAsString())) {
                return ReplacementServer.Reply.status(user == null ? 401 : 403);
            }
            JsonObject claims = new JsonObject();
            claims.add("sub", user.get("user_id"));
            claims.add("nonce", body.get("nonce"));
            Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
            JsonObject token = new JsonObject();
            token.addProperty("identity_token", base64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".");
            return ReplacementServer.Reply.json(token);
        });

        server.route("POST", "/ua/v1/logout/", request -> {
            String authorization = request.header("Authorization");
            if (authorization != null && authorization.startsWith("JWT ")) {
                state.tokens.remove(authorization.substring(4));
            }
            return ReplacementServer.Reply.status(204);
        });

        // Single sign-on: a login form whose answer ends at an address carrying the new token.
        server.route("GET", "/sso/login/", request -> ReplacementServer.Reply.html(
                "<html><body><form action=\"/sso/complete/\" method=\"get\">"
                        + "<input name=\"email\"><input name=\"password\" type=\"password\">"
                        + "<button type=\"submit\">Log in</button></form></body></html>"));

        server.route("GET", "/sso/complete/", request -> {
            JsonObject user = state.userWithEmail(request.query.get("email"));
            if (user == null || !user.get("password").getAsString().equals(request.query.get("password"))) {
                return ReplacementServer.Reply.redirect("/sso/login/");
            }
            return ReplacementServer.Reply.redirect("/sso/done/?jwt=" + state.issueToken(user));
        });

        server.route("POST", "/oauth/request_token", request -> {
            String token = "rt" + state.nextId();
            Map<String, String> grant = new HashMap<>();
            grant.put("callback", oauthParameter(request, "oauth_callback"));
            signIn.requestTokens.put(token, grant);
            return ReplacementServer.Reply.text("oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
        });

        server.route("GET", "/oauth/(authenticate|authorize)", request -> {
            String token = request.query.get("oauth_token");
            return ReplacementServer.Reply.html("<html><body><form action=\"/oauth/authorized\" method=\"get\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "<input name=\"screen_name\"><button type=\"submit\">Authorize app</button></form></body></html>");
        });

        server.route("GET", "/oauth/authorized", request -> {
            Map<String, String> grant = signIn.requestTokens.get(request.query.get("oauth_token"));
            if (grant == null) {
                return ReplacementServer.Reply.status(404);
            }
            String verifier = "v" + state.nextId();
            grant.put("screen_name", request.query.get("screen_name"));
            grant.put("verifier", verifier);
            return ReplacementServer.Reply.redirect(grant.get("callback") + "?oauth_token=" + request.query.get("oauth_token")
                    + "&oauth_verifier=" + verifier);
        });

        server.route("POST", "/oauth/access_token", request -> {
            Map<String, String> grant = signIn.requestTokens.remove(oauthParameter(request, "oauth_token"));
            if (grant == null || !grant.get("verifier").equals(oauthParameter(request, "oauth_verifier"))) {
                return ReplacementServer.Reply.status(401);
            }
            String token = "at" + state.nextId();
            signIn.accessTokens.put(token, grant.get("screen_name"));
            return ReplacementServer.Reply.text("oauth_token=" + token + "&oauth_token_secret=s" + token
                    + "&user_id=" + state.nextId() + "&screen_name=" + grant.get("screen_name"));
        });

        // Linking takes a provider's access token; an account linked to another user is a conflict.
        server.route("POST", "/ua/v1/profile/account/([a-z]+)/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            String screenName = signIn.accessTokens.get(request.json().get("access_token").getAsString());
            if (screenName == null) {
                return ReplacementServer.Reply.status(400);
            }
            for (JsonObject other : state.users) {
                if (other != user && linked(other, request.group(1), screenName) != null) {
                    return ReplacementServer.Reply.status(409);
                }
            }
            JsonObject account = linked(user, request.group(1), screenName);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("provider", request.group(1));
                account.addProperty("name", "@" + screenName);
                account.addProperty("screen_name", screenName);
                if (!user.has("accounts")) {
                    user.add("accounts", new JsonArray());
                }
                user.getAsJsonArray("accounts").add(account);
            }
            JsonObject body = new JsonObject();
            body.add("data", account);
            return ReplacementServer.Reply.json(body);
        });

        server.route("DELETE", "/ua/v1/profile/account/([a-z]+)/", request -> {
            JsonObject user = request.user();
            if (user == null) {
                return ReplacementServer.Reply.status(401);
            }
            if (user.has("accounts")) {
                JsonArray kept = new JsonArray();
                for (JsonElement account : user.getAsJsonArray("accounts")) {
                    if (!account.getAsJsonObject().get("provider").getAsString().equals(request.group(1))) {
                        kept.add(account);
                    }
                }
                user.add("accounts", kept);
            }
            return ReplacementServer.Reply.status(204);
        });
    }

    private static JsonObject linked(JsonObject user, String provider, String screenName) {
        if (user.has("accounts")) {
            for (JsonElement account : user.getAsJsonArray("accounts")) {
                JsonObject linked = account.getAsJsonObject();
                if (linked.get("provider").getAsString().equals(provider) && screenName.equals(linked.get("screen_name").getAsString())) {
                    return linked;
                }
            }
        }
        return null;
    }

    /**
     * A parameter of the OAuth Authorization header, else of the form-encoded body, where OAuth
     * clients may send the callback and the verifier.
     */
    private static String oauthParameter(ReplacementServer.Request request, String name) {
        String header = request.header("Authorization");
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header != null ? header : "");
        try {
            return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8.name()) : request.form().get(name);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
