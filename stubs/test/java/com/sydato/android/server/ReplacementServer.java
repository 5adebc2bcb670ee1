// Replacement for the app's API server, which can't be had here: a small HTTP server on
// 127.0.0.1 that serves the endpoints the app's API interfaces declare, from state it keeps in
// memory, seeded from seed.json. Each group of endpoints registers its routes in its own class.
package com.sydato.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydato.android.app.activity.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    public interface Handler {
        Reply handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    public final State state;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private ReplacementServer(int port) throws IOException {
        try (InputStream seed = ReplacementServer.class.getResourceAsStream("/seed.json")) {
            state = new State(JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Accounts.register(this);
        Networking.register(this);
        Feed.register(this);
        Photos.register(this);
        Guides.register(this);
        Sync.register(this);
        Sessions.register(this);
        SignIn.register(this);
        Ratings.register(this);
        Admin.register(this);
        Devices.register(this);
        ParseInstallations.register(this);
        http.start();
    }

    /**
     * Starts a server on the port; 0 takes the port of the host setting when one is set, as the
     * build sets it before the app starts, else a free one.
     */
    public static ReplacementServer start(int port) throws IOException {
        String host = System.getProperty(Settings.API_HOST_PROPERTY);
        return new ReplacementServer(port == 0 && host != null ? java.net.URI.create(host).getPort() : port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Points the app's one API host setting at this server.
     */
    public void pointAppAt() {
        System.setProperty(Settings.API_HOST_PROPERTY, url());
    }

    /**
     * A session token for the user with the email, as signing in would give.
     */
    public String signIn(String email) {
        synchronized (state) {
            return state.issueToken(state.userWithEmail(email));
        }
    }

    public void stop() {
        http.stop(0);
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = Reply.status(404);
        String path = exchange.getRequestURI().getRawPath();
        try {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    synchronized (state) {
                        reply = route.handler.handle(new Request(exchange, matcher, readAll(exchange.getRequestBody())));
                    }
                    break;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(400);
        }
        byte[] body = reply.body != null ? reply.body : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, reply.status == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply.status != 204) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        String location;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply redirect(String location) {
            Reply reply = new Reply(302, new byte[0], "text/plain");
            reply.location = location;
            return reply;
        }

        static Reply text(String text) {
            return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/plain");
        }

        static Reply json(Object body) {
            return new Reply(200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
        }

        static Reply created(Object body) {
            return new Reply(201, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
        }

        static Reply html(String page) {
            return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html");
        }

        static Reply status(int status) {
            return new Reply(status, status == 204 ? null : "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    public class Request {
        final HttpExchange exchange;
        final Matcher path;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();

        Request(HttpExchange exchange, Matcher path, byte[] body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        String group(int i) {
            return path.group(i);
        }

        long id(int i) {
            return Long.parseLong(path.group(i));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /**
         * The signed-in user that the Authorization header names, or null.
         */
        JsonObject user() {
            String authorization = header("Authorization");
            if (authorization == null || !authorization.startsWith("JWT ")) {
                return null;
            }
            return state.userWithToken(authorization.substring(4));
        }

        /**
         * The fields of a form-encoded body, by name.
         */
        Map<String, String> form() {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            return fields;
        }

        /**
         * The parts of a multipart body, by name: text, or the bytes of a file.
         */
        Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new HashMap<>();
            String type = header("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
                if (name.find()) {
                    String value = part.substring(headersEnd + 4, part.length() - 2);
                    parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            return parts;
        }

        String part(Map<String, byte[]> parts, String name) {
            byte[] value = parts.get(name);
            return value != null ? new String(value, StandardCharsets.UTF_8) : null;
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }
}
